/*
 * Shows the cover image of the first selected media entity in an embedded browser, through the
 * local image preview page. The main selection and the sub-entity selection topic both go through
 * receiveSelectedEntity. It picks an image URL, wraps it in the preview URL, stores the result in
 * imageUrl and loads it, adding a fixed-window flag when the preference is on. eventImageFixWindow
 * reloads the stored imageUrl when the fixed-window setting is toggled.
 */
package com.brametix.app.parts.web;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;
import com.brametix.web.LocalURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ImageViewWebPart extends AbstractWebPart<AMEntity> {

    @Inject
    IAMPartService amPartService;
    @Inject
    IEventBroker eventBroker;

    /**
     * imageUrl holds the last preview URL without the fixed flag and is empty when nothing has
     * been shown; title holds the part number used in the tab label.
     */
    String imageUrl = "";
    String title = "";

    @Inject
    public ImageViewWebPart() {
        super();
    }

    @PostConstruct
    public void postConstruct(Composite parent) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        createBrowser(parent);
        initialize(Display.getDefault(), browser);
    }

    @Override
    protected void createBrowser(Composite parent) {
        browser = new Browser(parent, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);
        browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
            }
        });
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Inject
    @Optional
    public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {
        receiveSelectedEntity(entityList);
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
        title = "";
        // An empty selection only clears imageUrl; the browser keeps its current page and the tab
        // label stays as it was.
        if (entityList.isEmpty()) {
            imageUrl = "";
            return;
        }
        Object obj = entityList.get(0);
        String imgUrl = "";
        // The first matching branch wins; for a movie file, an existing image found from the file
        // path replaces the stored cover URL.
        if (obj instanceof MovieFileEntity) {
            MovieFileEntity entity = (MovieFileEntity) obj;
            title = entity.getPartNo();
            imgUrl = entity.getCoverUrl();
            String filePath = entity.getFilePath();
            String fileImgUrl = FileUtil.getExistImageFile(filePath);
            if (Utils.isNotEmpty(fileImgUrl)) {
                imgUrl = fileImgUrl;
            }
        } else if (obj instanceof MovieEntity) {
            MovieEntity entity = (MovieEntity) obj;
            title = entity.getPartNo();
            imgUrl = entity.getCoverUrl();
        } else if (obj instanceof ImageFileEntity) {
            ImageFileEntity entity = (ImageFileEntity) obj;
            imgUrl = entity.getCoverUrl();
        }
        // Entities of other types, and entities without a cover, fall back to the bundled no-cover
        // image.
        if (Utils.isEmpty(imgUrl)) {
            imgUrl = LocalURL.getLocalUrl("/web/v2/images/brametix/nocover.jpg");
        }
        imageUrl = getImageViewUrl(imgUrl);
        boolean isFixed = AMPropService.getInstance().isImageFixWindow();
        if (isFixed) {
            // Appending with & works because the preview URL already carries ?src=.
            browser.setUrl(imageUrl + "&fixed=true");
        } else {
            browser.setUrl(imageUrl);
        }
        if (Utils.isEmpty(title)) {
            mPart.setLabel("Cover");
        } else {
            MediaType mediaType = AMPropService.getInstance().getMediaType();
            // The part number appears in the label only for the Adult media type; for other types
            // the label is just Cover.
            if (mediaType == MediaType.Adult) {
                mPart.setLabel("[" + title + "] Cover");
            } else {
                mPart.setLabel("Cover");
            }
        }
    }

    private String getImageViewUrl(String imgUrl) {
        try {
            imgUrl = URLEncoder.encode(imgUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String absUrl = "/web/preview_image.jsp?src=" + imgUrl;
        return LocalURL.getLocalUrl(absUrl);
    }

    @Inject
    @Optional
    public void eventImageFixWindow(@UIEventTopic("TOPIC_BRAMETIX/IMAGE_FIX_WINDOW") boolean isFixed) {
        if (isFixed) {
            // Only a true value is written to the preference; false just reloads the image without
            // the flag.
            AMPropService.getInstance().setImageFixWindow(isFixed);
        }
        // Nothing is reloaded when no image has been shown yet.
        if (Utils.isNotEmpty(imageUrl)) {
            String newUrl = imageUrl;
            if (isFixed) {
                newUrl = imageUrl + "&fixed=true";
            }
            browser.setUrl(newUrl);
        }
    }

}
