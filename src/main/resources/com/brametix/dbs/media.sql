-- Schema of media.db (the downloadable catalogue). One column per line; statements end with ';'.

CREATE TABLE Movie (
	partNo TEXT PRIMARY KEY,
	title TEXT,
	entName TEXT,
	category TEXT,
	maker TEXT,
	makerUrl TEXT,
	label TEXT,
	myTag TEXT,
	"desc" TEXT,
	director TEXT,
	mediaGroup TEXT,
	mediaType TEXT,
	region TEXT,
	releasedDate TEXT,
	myRate INTEGER DEFAULT 0,
	netRate REAL DEFAULT 0,
	videoLength TEXT,
	coverUrl TEXT,
	cover BLOB
);

CREATE TABLE Actor (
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

CREATE INDEX idx_Movie_maker ON Movie (maker);
CREATE INDEX idx_Movie_label ON Movie (label);
CREATE INDEX idx_Movie_releasedDate ON Movie (releasedDate);
CREATE INDEX idx_Actor_entName ON Actor (entName);
CREATE INDEX idx_Category_name ON Category (cateName);
