-- Schema of amrcpdb.db (user data). One column per line; statements end with ';'.

CREATE TABLE MyConf (
	confName TEXT PRIMARY KEY,
	confValue TEXT
);

CREATE TABLE FavSite (
	favSiteId INTEGER PRIMARY KEY,
	parentFavSiteId INTEGER DEFAULT 0,
	favName TEXT,
	favUrl TEXT,
	favType TEXT,
	favImage BLOB,
	favGroup TEXT,
	favRate INTEGER DEFAULT 0,
	sortNo INTEGER DEFAULT 0
);

CREATE TABLE MyFolder (
	path TEXT PRIMARY KEY,
	type TEXT,
	folderGroup TEXT,
	volumeSN TEXT,
	sortNo INTEGER DEFAULT 0,
	usePartNo INTEGER DEFAULT 1,
	folderMediaGroupType TEXT,
	folderNameType TEXT,
	folderNationType TEXT
);

CREATE TABLE MovieFile (
	filePath TEXT PRIMARY KEY,
	folderPath TEXT,
	dirPath TEXT,
	fileName TEXT,
	fileExt TEXT,
	partNo TEXT,
	fileSize INTEGER DEFAULT 0,
	fileDate INTEGER DEFAULT 0,
	myRate INTEGER DEFAULT 0,
	netRate REAL DEFAULT 0,
	thumb BLOB,
	cover BLOB,
	coverUrl TEXT,
	title TEXT,
	maker TEXT,
	makerUrl TEXT,
	releasedDate TEXT,
	entName TEXT,
	category TEXT,
	flag TEXT,
	codec TEXT,
	refUrl TEXT,
	region TEXT,
	mediaType TEXT,
	mediaGroup TEXT,
	"desc" TEXT,
	director TEXT,
	label TEXT,
	myTag TEXT,
	videoLength TEXT,
	videoLengthFile TEXT,
	fileHash TEXT,
	volumeSN TEXT
);

CREATE TABLE Actor (
	entId INTEGER PRIMARY KEY,
	entName TEXT,
	entImage BLOB,
	entImageUrl TEXT,
	myRate INTEGER DEFAULT 0
);

CREATE TABLE Artist (
	entId INTEGER PRIMARY KEY,
	entName TEXT,
	entImage BLOB,
	entImageUrl TEXT,
	myRate INTEGER DEFAULT 0
);

CREATE TABLE Category (
	cateId INTEGER PRIMARY KEY,
	cateName TEXT,
	myTagType INTEGER DEFAULT 0
);

CREATE INDEX idx_FavSite_parent ON FavSite (parentFavSiteId);
CREATE INDEX idx_FavSite_type ON FavSite (favType);
CREATE INDEX idx_MyFolder_type ON MyFolder (type);
CREATE INDEX idx_MovieFile_partNo ON MovieFile (partNo);
CREATE INDEX idx_MovieFile_mediaType ON MovieFile (mediaType);
CREATE INDEX idx_MovieFile_folderPath ON MovieFile (folderPath);
CREATE INDEX idx_MovieFile_dirPath ON MovieFile (dirPath);
CREATE INDEX idx_MovieFile_fileHash ON MovieFile (fileHash);
CREATE INDEX idx_Actor_entName ON Actor (entName);
CREATE INDEX idx_Artist_entName ON Artist (entName);
CREATE INDEX idx_Category_name ON Category (cateName);
