-- media.sql: media database. Asset databases/media.db (.dbx when DatabaseConfig.USE_MEDIA_DBX),
-- copied to <dataRoot>appData/media/media.dbx (ResourceLocator.getMediaDbFile).
-- ResourceLocator.formatString puts these tables here: Recitation, RecitationMediaQuality,
-- RecitationSurah, RecitationSurahMediaQuality, SyllableSegment, VerseSegment, WordSegment, Video,
-- VideoMediaQuality. Audio files are downloaded to <mediaRoot>recitations/<id>/{sd,hd}.
-- Segment times are in milliseconds from the start of the surah file; the values are placeholders.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- authorId -> Author (app.dbx); recitationTypeId: RecitationType (1 RECITATION,
-- 2 RECITATION_SURAH). Ids 20 and 21 are the ones the code names: 20 = syllable
-- segments (SyllableTarget, SegmentListBuilder), 21 = word segments (WordTarget,
-- WordPlayer, AnalyticsLogger "abdulBaset").
CREATE TABLE Recitation (
    id INTEGER PRIMARY KEY,
    authorId INTEGER,
    recitationTypeId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- mediaQualityId: VideoQuality (1 SD, 2 HD); size in bytes.
CREATE TABLE RecitationMediaQuality (
    id INTEGER PRIMARY KEY,
    recitationId INTEGER,
    mediaQualityId INTEGER,
    size REAL,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE RecitationSurah (
    id INTEGER PRIMARY KEY,
    recitationId INTEGER,
    surahId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE RecitationSurahMediaQuality (
    id INTEGER PRIMARY KEY,
    recitationSurahId INTEGER,
    mediaQualityId INTEGER,
    size REAL,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE VerseSegment (
    id INTEGER PRIMARY KEY,
    recitationId INTEGER,
    verseId INTEGER,
    partNumber INTEGER,
    startTime INTEGER,
    endTime INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE WordSegment (
    id INTEGER PRIMARY KEY,
    recitationId INTEGER,
    wordId INTEGER,
    wordCount INTEGER,
    wordOrder INTEGER,
    startTime INTEGER,
    endTime INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE SyllableSegment (
    id INTEGER PRIMARY KEY,
    recitationId INTEGER,
    syllableId INTEGER,
    startTime INTEGER,
    endTime INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- authorId -> Author; languageId: Language id (read with getLong although the field map
-- says STRING); duration in seconds; date in unix seconds; startVerseId/endVerseId: the
-- verses the video is about (Video.findByVerse).
CREATE TABLE Video (
    id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    authorId INTEGER,
    languageId INTEGER,
    duration INTEGER,
    date INTEGER,
    startVerseId INTEGER,
    endVerseId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- mediaQualityId: VideoQuality (1 SD, 2 HD); size in bytes.
CREATE TABLE VideoMediaQuality (
    id INTEGER PRIMARY KEY,
    videoId INTEGER,
    mediaQualityId INTEGER,
    size REAL,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

INSERT INTO Recitation (id, authorId, recitationTypeId, name) VALUES
    (20, 1, 1, 'محمود خليل الحصري - المعلم'),
    (21, 2, 1, 'عبد الباسط عبد الصمد - مرتل');

INSERT INTO RecitationMediaQuality (id, recitationId, mediaQualityId, size) VALUES
    (201, 20, 1, 2097152.0),
    (202, 20, 2, 6291456.0),
    (211, 21, 1, 2097152.0),
    (212, 21, 2, 6291456.0);

-- One row per recitation and surah; id = recitationId * 1000 + surahId.
INSERT INTO RecitationSurah (id, recitationId, surahId) VALUES
    (20001, 20, 1),
    (20112, 20, 112),
    (20113, 20, 113),
    (20114, 20, 114),
    (21001, 21, 1),
    (21112, 21, 112),
    (21113, 21, 113),
    (21114, 21, 114);

INSERT INTO RecitationSurahMediaQuality (id, recitationSurahId, mediaQualityId, size) VALUES
    (200011, 20001, 1, 262144.0),
    (200012, 20001, 2, 786432.0),
    (201121, 20112, 1, 262144.0),
    (201122, 20112, 2, 786432.0),
    (201131, 20113, 1, 262144.0),
    (201132, 20113, 2, 786432.0),
    (201141, 20114, 1, 262144.0),
    (201142, 20114, 2, 786432.0),
    (210011, 21001, 1, 262144.0),
    (210012, 21001, 2, 786432.0),
    (211121, 21112, 1, 262144.0),
    (211122, 21112, 2, 786432.0),
    (211131, 21113, 1, 262144.0),
    (211132, 21113, 2, 786432.0),
    (211141, 21114, 1, 262144.0),
    (211142, 21114, 2, 786432.0);

INSERT INTO VerseSegment (id, recitationId, verseId, partNumber, startTime, endTime) VALUES
    (200001, 20, 1, 1, 0, 3600),
    (200002, 20, 2, 1, 4100, 7700),
    (200003, 20, 3, 1, 8200, 10000),
    (200004, 20, 4, 1, 10500, 13200),
    (200005, 20, 5, 1, 13700, 17300),
    (200006, 20, 6, 1, 17800, 20500),
    (200007, 20, 7, 1, 21000, 29100),
    (200008, 20, 6222, 1, 0, 3600),
    (200009, 20, 6223, 1, 4100, 5900),
    (200010, 20, 6224, 1, 6400, 10000),
    (200011, 20, 6225, 1, 10500, 15000),
    (200012, 20, 6226, 1, 0, 3600),
    (200013, 20, 6227, 1, 4100, 7700),
    (200014, 20, 6228, 1, 8200, 12700),
    (200015, 20, 6229, 1, 13200, 17700),
    (200016, 20, 6230, 1, 18200, 22700),
    (200017, 20, 6231, 1, 0, 3600),
    (200018, 20, 6232, 1, 4100, 5900),
    (200019, 20, 6233, 1, 6400, 8200),
    (200020, 20, 6234, 1, 8700, 12300),
    (200021, 20, 6235, 1, 12800, 17300),
    (200022, 20, 6236, 1, 17800, 20500),
    (210001, 21, 1, 1, 0, 3600),
    (210002, 21, 2, 1, 4100, 7700),
    (210003, 21, 3, 1, 8200, 10000),
    (210004, 21, 4, 1, 10500, 13200),
    (210005, 21, 5, 1, 13700, 17300),
    (210006, 21, 6, 1, 17800, 20500),
    (210007, 21, 7, 1, 21000, 29100),
    (210008, 21, 6222, 1, 0, 3600),
    (210009, 21, 6223, 1, 4100, 5900),
    (210010, 21, 6224, 1, 6400, 10000),
    (210011, 21, 6225, 1, 10500, 15000),
    (210012, 21, 6226, 1, 0, 3600),
    (210013, 21, 6227, 1, 4100, 7700),
    (210014, 21, 6228, 1, 8200, 12700),
    (210015, 21, 6229, 1, 13200, 17700),
    (210016, 21, 6230, 1, 18200, 22700),
    (210017, 21, 6231, 1, 0, 3600),
    (210018, 21, 6232, 1, 4100, 5900),
    (210019, 21, 6233, 1, 6400, 8200),
    (210020, 21, 6234, 1, 8700, 12300),
    (210021, 21, 6235, 1, 12800, 17300),
    (210022, 21, 6236, 1, 17800, 20500);

-- Word timings of recitation 21 for every sample word (ids of Word in the mushaf database).
INSERT INTO WordSegment (id, recitationId, wordId, wordCount, wordOrder, startTime, endTime) VALUES
    (1, 21, 2, 1, 1, 0, 800),
    (2, 21, 3, 1, 1, 900, 1700),
    (3, 21, 4, 1, 1, 1800, 2600),
    (4, 21, 5, 1, 1, 2700, 3500),
    (5, 21, 7, 1, 1, 4100, 4900),
    (6, 21, 8, 1, 1, 5000, 5800),
    (7, 21, 9, 1, 1, 5900, 6700),
    (8, 21, 10, 1, 1, 6800, 7600),
    (9, 21, 12, 1, 1, 8200, 9000),
    (10, 21, 13, 1, 1, 9100, 9900),
    (11, 21, 15, 1, 1, 10500, 11300),
    (12, 21, 16, 1, 1, 11400, 12200),
    (13, 21, 17, 1, 1, 12300, 13100),
    (14, 21, 19, 1, 1, 13700, 14500),
    (15, 21, 20, 1, 1, 14600, 15400),
    (16, 21, 21, 1, 1, 15500, 16300),
    (17, 21, 22, 1, 1, 16400, 17200),
    (18, 21, 24, 1, 1, 17800, 18600),
    (19, 21, 25, 1, 1, 18700, 19500),
    (20, 21, 26, 1, 1, 19600, 20400),
    (21, 21, 28, 1, 1, 21000, 21800),
    (22, 21, 29, 1, 1, 21900, 22700),
    (23, 21, 30, 1, 1, 22800, 23600),
    (24, 21, 31, 1, 1, 23700, 24500),
    (25, 21, 32, 1, 1, 24600, 25400),
    (26, 21, 33, 1, 1, 25500, 26300),
    (27, 21, 34, 1, 1, 26400, 27200),
    (28, 21, 35, 1, 1, 27300, 28100),
    (29, 21, 36, 1, 1, 28200, 29000),
    (30, 21, 40, 1, 1, 0, 800),
    (31, 21, 41, 1, 1, 900, 1700),
    (32, 21, 42, 1, 1, 1800, 2600),
    (33, 21, 43, 1, 1, 2700, 3500),
    (34, 21, 45, 1, 1, 4100, 4900),
    (35, 21, 46, 1, 1, 5000, 5800),
    (36, 21, 48, 1, 1, 6400, 7200),
    (37, 21, 49, 1, 1, 7300, 8100),
    (38, 21, 50, 1, 1, 8200, 9000),
    (39, 21, 51, 1, 1, 9100, 9900),
    (40, 21, 53, 1, 1, 10500, 11300),
    (41, 21, 54, 1, 1, 11400, 12200),
    (42, 21, 55, 1, 1, 12300, 13100),
    (43, 21, 56, 1, 1, 13200, 14000),
    (44, 21, 57, 1, 1, 14100, 14900),
    (45, 21, 61, 1, 1, 0, 800),
    (46, 21, 62, 1, 1, 900, 1700),
    (47, 21, 63, 1, 1, 1800, 2600),
    (48, 21, 64, 1, 1, 2700, 3500),
    (49, 21, 66, 1, 1, 4100, 4900),
    (50, 21, 67, 1, 1, 5000, 5800),
    (51, 21, 68, 1, 1, 5900, 6700),
    (52, 21, 69, 1, 1, 6800, 7600),
    (53, 21, 71, 1, 1, 8200, 9000),
    (54, 21, 72, 1, 1, 9100, 9900),
    (55, 21, 73, 1, 1, 10000, 10800),
    (56, 21, 74, 1, 1, 10900, 11700),
    (57, 21, 75, 1, 1, 11800, 12600),
    (58, 21, 77, 1, 1, 13200, 14000),
    (59, 21, 78, 1, 1, 14100, 14900),
    (60, 21, 79, 1, 1, 15000, 15800),
    (61, 21, 80, 1, 1, 15900, 16700),
    (62, 21, 81, 1, 1, 16800, 17600),
    (63, 21, 83, 1, 1, 18200, 19000),
    (64, 21, 84, 1, 1, 19100, 19900),
    (65, 21, 85, 1, 1, 20000, 20800),
    (66, 21, 86, 1, 1, 20900, 21700),
    (67, 21, 87, 1, 1, 21800, 22600),
    (68, 21, 91, 1, 1, 0, 800),
    (69, 21, 92, 1, 1, 900, 1700),
    (70, 21, 93, 1, 1, 1800, 2600),
    (71, 21, 94, 1, 1, 2700, 3500),
    (72, 21, 96, 1, 1, 4100, 4900),
    (73, 21, 97, 1, 1, 5000, 5800),
    (74, 21, 99, 1, 1, 6400, 7200),
    (75, 21, 100, 1, 1, 7300, 8100),
    (76, 21, 102, 1, 1, 8700, 9500),
    (77, 21, 103, 1, 1, 9600, 10400),
    (78, 21, 104, 1, 1, 10500, 11300),
    (79, 21, 105, 1, 1, 11400, 12200),
    (80, 21, 107, 1, 1, 12800, 13600),
    (81, 21, 108, 1, 1, 13700, 14500),
    (82, 21, 109, 1, 1, 14600, 15400),
    (83, 21, 110, 1, 1, 15500, 16300),
    (84, 21, 111, 1, 1, 16400, 17200),
    (85, 21, 113, 1, 1, 17800, 18600),
    (86, 21, 114, 1, 1, 18700, 19500),
    (87, 21, 115, 1, 1, 19600, 20400);

-- Syllable timings of recitation 20 for the syllables of 1:1.
INSERT INTO SyllableSegment (id, recitationId, syllableId, startTime, endTime) VALUES
    (1, 20, 1, 0, 500),
    (2, 20, 2, 550, 1050),
    (3, 20, 3, 1100, 1600),
    (4, 20, 4, 1650, 2150),
    (5, 20, 5, 2200, 2700),
    (6, 20, 6, 2750, 3250),
    (7, 20, 7, 3300, 3800),
    (8, 20, 8, 3850, 4350),
    (9, 20, 9, 4400, 4900),
    (10, 20, 10, 4950, 5450),
    (11, 20, 11, 5500, 6000);

INSERT INTO Video (id, title, description, authorId, languageId, duration, date, startVerseId, endVerseId) VALUES
    (1, 'تدبر سورة الفاتحة', 'وقفات مع معاني سورة الفاتحة', 3, 1, 300, 1514764800, 1, 7);

INSERT INTO VideoMediaQuality (id, videoId, mediaQualityId, size) VALUES
    (1, 1, 1, 10485760.0),
    (2, 1, 2, 31457280.0);

COMMIT;
