-- media.sql: media database. Asset databases/media.db (.dbx when DatabaseConfig.USE_MEDIA_DBX),
-- copied to <dataRoot>appData/media/media.dbx (ResourceLocator.getMediaDbFile).
-- ResourceLocator.formatString puts these tables here: Recitation, RecitationMediaQuality,
-- RecitationSurah, RecitationSurahMediaQuality, SyllableSegment, VerseSegment, WordSegment, Video,
-- VideoMediaQuality. Audio files are downloaded to <mediaRoot>recitations/<id>/{sd,hd}.
-- Segment times count from the start of the surah file, as the segments read them: verse times in
-- tenths of a second, word and syllable times in hundredths; the values are placeholders.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- authorId -> Author (app.dbx); recitationTypeId: RecitationType (1 RECITATION,
-- 2 RECITATION_SURAH). Ids 20 to 23 are the ones the code names: 20 = syllable
-- segments (SyllableTarget, SegmentListBuilder), 21 = word segments (WordTarget,
-- WordPlayer, AnalyticsLogger "abdulBaset"), 22 = word pairs (TwoWordsTarget), 23 = verses
-- (VerseTarget); these two are phonics segment sets (RecitationType PHONICS), not in the reciter list.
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
    (21, 2, 1, 'عبد الباسط عبد الصمد - مرتل'),
    (22, 2, 2, 'عبد الباسط عبد الصمد - كلمتان'),
    (23, 2, 2, 'عبد الباسط عبد الصمد - آية');

INSERT INTO RecitationMediaQuality (id, recitationId, mediaQualityId, size) VALUES
    (201, 20, 1, 2097152.0),
    (202, 20, 2, 6291456.0),
    (211, 21, 1, 2097152.0),
    (212, 21, 2, 6291456.0),
    (221, 22, 1, 262144.0),
    (231, 23, 1, 262144.0);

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
    (200001, 20, 1, 1, 0, 36),
    (200002, 20, 2, 1, 41, 77),
    (200003, 20, 3, 1, 82, 100),
    (200004, 20, 4, 1, 105, 132),
    (200005, 20, 5, 1, 137, 173),
    (200006, 20, 6, 1, 178, 205),
    (200007, 20, 7, 1, 210, 291),
    (200008, 20, 6222, 1, 0, 36),
    (200009, 20, 6223, 1, 41, 59),
    (200010, 20, 6224, 1, 64, 100),
    (200011, 20, 6225, 1, 105, 150),
    (200012, 20, 6226, 1, 0, 36),
    (200013, 20, 6227, 1, 41, 77),
    (200014, 20, 6228, 1, 82, 127),
    (200015, 20, 6229, 1, 132, 177),
    (200016, 20, 6230, 1, 182, 227),
    (200017, 20, 6231, 1, 0, 36),
    (200018, 20, 6232, 1, 41, 59),
    (200019, 20, 6233, 1, 64, 82),
    (200020, 20, 6234, 1, 87, 123),
    (200021, 20, 6235, 1, 128, 173),
    (200022, 20, 6236, 1, 178, 205),
    (210001, 21, 1, 1, 0, 36),
    (210002, 21, 2, 1, 41, 77),
    (210003, 21, 3, 1, 82, 100),
    (210004, 21, 4, 1, 105, 132),
    (210005, 21, 5, 1, 137, 173),
    (210006, 21, 6, 1, 178, 205),
    (210007, 21, 7, 1, 210, 291),
    (210008, 21, 6222, 1, 0, 36),
    (210009, 21, 6223, 1, 41, 59),
    (210010, 21, 6224, 1, 64, 100),
    (210011, 21, 6225, 1, 105, 150),
    (210012, 21, 6226, 1, 0, 36),
    (210013, 21, 6227, 1, 41, 77),
    (210014, 21, 6228, 1, 82, 127),
    (210015, 21, 6229, 1, 132, 177),
    (210016, 21, 6230, 1, 182, 227),
    (210017, 21, 6231, 1, 0, 36),
    (210018, 21, 6232, 1, 41, 59),
    (210019, 21, 6233, 1, 64, 82),
    (210020, 21, 6234, 1, 87, 123),
    (210021, 21, 6235, 1, 128, 173),
    (210022, 21, 6236, 1, 178, 205);

-- Word timings of recitation 21 for every sample word (ids of Word in the mushaf database).
INSERT INTO WordSegment (id, recitationId, wordId, wordCount, wordOrder, startTime, endTime) VALUES
    (1, 21, 2, 1, 1, 0, 80),
    (2, 21, 3, 1, 1, 90, 170),
    (3, 21, 4, 1, 1, 180, 260),
    (4, 21, 5, 1, 1, 270, 350),
    (5, 21, 7, 1, 1, 410, 490),
    (6, 21, 8, 1, 1, 500, 580),
    (7, 21, 9, 1, 1, 590, 670),
    (8, 21, 10, 1, 1, 680, 760),
    (9, 21, 12, 1, 1, 820, 900),
    (10, 21, 13, 1, 1, 910, 990),
    (11, 21, 15, 1, 1, 1050, 1130),
    (12, 21, 16, 1, 1, 1140, 1220),
    (13, 21, 17, 1, 1, 1230, 1310),
    (14, 21, 19, 1, 1, 1370, 1450),
    (15, 21, 20, 1, 1, 1460, 1540),
    (16, 21, 21, 1, 1, 1550, 1630),
    (17, 21, 22, 1, 1, 1640, 1720),
    (18, 21, 24, 1, 1, 1780, 1860),
    (19, 21, 25, 1, 1, 1870, 1950),
    (20, 21, 26, 1, 1, 1960, 2040),
    (21, 21, 28, 1, 1, 2100, 2180),
    (22, 21, 29, 1, 1, 2190, 2270),
    (23, 21, 30, 1, 1, 2280, 2360),
    (24, 21, 31, 1, 1, 2370, 2450),
    (25, 21, 32, 1, 1, 2460, 2540),
    (26, 21, 33, 1, 1, 2550, 2630),
    (27, 21, 34, 1, 1, 2640, 2720),
    (28, 21, 35, 1, 1, 2730, 2810),
    (29, 21, 36, 1, 1, 2820, 2900),
    (30, 21, 40, 1, 1, 0, 80),
    (31, 21, 41, 1, 1, 90, 170),
    (32, 21, 42, 1, 1, 180, 260),
    (33, 21, 43, 1, 1, 270, 350),
    (34, 21, 45, 1, 1, 410, 490),
    (35, 21, 46, 1, 1, 500, 580),
    (36, 21, 48, 1, 1, 640, 720),
    (37, 21, 49, 1, 1, 730, 810),
    (38, 21, 50, 1, 1, 820, 900),
    (39, 21, 51, 1, 1, 910, 990),
    (40, 21, 53, 1, 1, 1050, 1130),
    (41, 21, 54, 1, 1, 1140, 1220),
    (42, 21, 55, 1, 1, 1230, 1310),
    (43, 21, 56, 1, 1, 1320, 1400),
    (44, 21, 57, 1, 1, 1410, 1490),
    (45, 21, 61, 1, 1, 0, 80),
    (46, 21, 62, 1, 1, 90, 170),
    (47, 21, 63, 1, 1, 180, 260),
    (48, 21, 64, 1, 1, 270, 350),
    (49, 21, 66, 1, 1, 410, 490),
    (50, 21, 67, 1, 1, 500, 580),
    (51, 21, 68, 1, 1, 590, 670),
    (52, 21, 69, 1, 1, 680, 760),
    (53, 21, 71, 1, 1, 820, 900),
    (54, 21, 72, 1, 1, 910, 990),
    (55, 21, 73, 1, 1, 1000, 1080),
    (56, 21, 74, 1, 1, 1090, 1170),
    (57, 21, 75, 1, 1, 1180, 1260),
    (58, 21, 77, 1, 1, 1320, 1400),
    (59, 21, 78, 1, 1, 1410, 1490),
    (60, 21, 79, 1, 1, 1500, 1580),
    (61, 21, 80, 1, 1, 1590, 1670),
    (62, 21, 81, 1, 1, 1680, 1760),
    (63, 21, 83, 1, 1, 1820, 1900),
    (64, 21, 84, 1, 1, 1910, 1990),
    (65, 21, 85, 1, 1, 2000, 2080),
    (66, 21, 86, 1, 1, 2090, 2170),
    (67, 21, 87, 1, 1, 2180, 2260),
    (68, 21, 91, 1, 1, 0, 80),
    (69, 21, 92, 1, 1, 90, 170),
    (70, 21, 93, 1, 1, 180, 260),
    (71, 21, 94, 1, 1, 270, 350),
    (72, 21, 96, 1, 1, 410, 490),
    (73, 21, 97, 1, 1, 500, 580),
    (74, 21, 99, 1, 1, 640, 720),
    (75, 21, 100, 1, 1, 730, 810),
    (76, 21, 102, 1, 1, 870, 950),
    (77, 21, 103, 1, 1, 960, 1040),
    (78, 21, 104, 1, 1, 1050, 1130),
    (79, 21, 105, 1, 1, 1140, 1220),
    (80, 21, 107, 1, 1, 1280, 1360),
    (81, 21, 108, 1, 1, 1370, 1450),
    (82, 21, 109, 1, 1, 1460, 1540),
    (83, 21, 110, 1, 1, 1550, 1630),
    (84, 21, 111, 1, 1, 1640, 1720),
    (85, 21, 113, 1, 1, 1780, 1860),
    (86, 21, 114, 1, 1, 1870, 1950),
    (87, 21, 115, 1, 1, 1960, 2040);

-- Phonics segments of 1:1, the verse that has syllables (SegmentListBuilder reads words by their
-- syllables): recitation 22 reads its words in pairs, recitation 23 the verse as one group.
INSERT INTO WordSegment (id, recitationId, wordId, wordCount, wordOrder, startTime, endTime) VALUES
    (101, 22, 2, 2, 1, 0, 80),
    (102, 22, 3, 2, 2, 90, 170),
    (103, 22, 4, 2, 1, 180, 260),
    (104, 22, 5, 2, 2, 270, 350),
    (105, 23, 2, 4, 1, 0, 80),
    (106, 23, 3, 4, 2, 90, 170),
    (107, 23, 4, 4, 3, 180, 260),
    (108, 23, 5, 4, 4, 270, 350);

-- Syllable timings of recitation 20 for the syllables of 1:1.
INSERT INTO SyllableSegment (id, recitationId, syllableId, startTime, endTime) VALUES
    (1, 20, 1, 0, 50),
    (2, 20, 2, 55, 105),
    (3, 20, 3, 110, 160),
    (4, 20, 4, 165, 215),
    (5, 20, 5, 220, 270),
    (6, 20, 6, 275, 325),
    (7, 20, 7, 330, 380),
    (8, 20, 8, 385, 435),
    (9, 20, 9, 440, 490),
    (10, 20, 10, 495, 545),
    (11, 20, 11, 550, 600);

INSERT INTO Video (id, title, description, authorId, languageId, duration, date, startVerseId, endVerseId) VALUES
    (1, 'تدبر سورة الفاتحة', 'وقفات مع معاني سورة الفاتحة', 3, 1, 300, 1514764800, 1, 7);

INSERT INTO VideoMediaQuality (id, videoId, mediaQualityId, size) VALUES
    (1, 1, 1, 10485760.0),
    (2, 1, 2, 31457280.0);

COMMIT;
