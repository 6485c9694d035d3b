/* Bridge to the program: amOpenPart / amPostEvent exist only inside the program's browser parts. */
function brametixOpenHelp(helpPath) {
    if (typeof amOpenPart === 'function' && typeof amPostEvent === 'function') {
        amOpenPart('com.brametix.app.partdescriptor.HelpWebPart');
        amPostEvent('TOPIC_BRAMETIX/HELP', location.protocol + '//' + location.host + helpPath);
        return false;
    }
    return true;
}
function brametixOpenPart(partDescId) {
    if (typeof amOpenPart === 'function') {
        amOpenPart(partDescId);
    }
    return false;
}
function brametixOpenWeb(type) {
    if (typeof amOpenPart === 'function' && typeof amPostEvent === 'function') {
        amOpenPart('com.brametix.app.partdescriptor.BRAMETIXWebPart');
        amPostEvent('TOPIC_BRAMETIX/OPEN_WEB', type);
        return false;
    }
    return true;
}
