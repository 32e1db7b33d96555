-- mushaf-001.sql: sample mushaf database (mushaf id 1).
-- Not one of the six databases that ResourceManager.copyDatabases() copies: the code downloads it
-- (MushafDbDownloadStep) to <dataRoot>mushafData/mushafs/1/mushaf.dbx (ResourceLocator.getMushafFile).
-- Its bundled asset name would be databases/mushaf-001.db, or .dbx (ResourceManager.getMushafDbPath).
-- ResourceLocator.formatString puts these tables here: Hizb, KhatimProgress(enum), Juz, Line,
-- LineType(enum), Page, Sajdah, Surah, Syllable, RenderedSyllable, Verse, Word, WordType(enum), Font.
--
-- Sample content: Al-Fatihah on page 1, Al-Ikhlas and Al-Falaq on page 2, An-Nas on page 3.
-- Page ids equal page numbers and run 1..3 without gaps, because Page.getNextPage/getPreviousPage
-- step the id by one and Mushaf.getPageCount() is the row count (Page.count()).
-- Verse ids are the global verse ids (1..7, 6222..6236); word and line ids run in reading order.
-- renderedGlyphs/renderedWidth (glyph runs of the mushaf font) are left NULL: they come from the
-- font, which is downloaded and encrypted. Font metrics below are placeholders.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

CREATE TABLE Font (
    id INTEGER PRIMARY KEY,
    family TEXT,
    baseGlyphIndex INTEGER,
    baseLineShift REAL,
    whitespaceWidth REAL,
    upperMarkSpaceWidthFactor REAL,
    upperMarkOffsetXFactor REAL,
    upperMarkOffsetYFactor REAL,
    widthFactor REAL,
    aspectRatio REAL,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- tanzeelPlace: 1 = Makkah, 2 = Madinah (assumed; the code never reads it).
CREATE TABLE Surah (
    id INTEGER PRIMARY KEY,
    headerLineId INTEGER,
    basmalahLineId INTEGER,
    startHizbId INTEGER,
    startPageId INTEGER,
    endPageId INTEGER,
    number INTEGER,
    name TEXT,
    tanzeelPlace INTEGER,
    verseCount INTEGER,
    renderedGlyphs BLOB,
    renderedWidth INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- lineAlignmentId: TextAlignment (1 AUTOMATIC ... 5 JUSTIFY).
CREATE TABLE Page (
    id INTEGER PRIMARY KEY,
    hizbId INTEGER,
    startSurahId INTEGER,
    firstVerseId INTEGER,
    lastVerseId INTEGER,
    firstWordId INTEGER,
    lastWordId INTEGER,
    number INTEGER,
    lineCount INTEGER,
    lineAlignmentId INTEGER,
    minimumWidth INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- lineTypeId: LineType (1 NORMAL, 2 HEADER, 3 BASMALAH).
CREATE TABLE Line (
    id INTEGER PRIMARY KEY,
    lineTypeId INTEGER,
    pageId INTEGER,
    number INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Verse (
    id INTEGER PRIMARY KEY,
    hizbId INTEGER,
    surahId INTEGER,
    pageId INTEGER,
    number INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- wordTypeId: WordType (1 NORMAL, 2 VERSE_NUMBER, 6 BASMALAH, 7 SURAH_HEADER);
-- lemmaId points at Lemma in content.dbx.
CREATE TABLE Word (
    id INTEGER PRIMARY KEY,
    wordTypeId INTEGER,
    verseId INTEGER,
    lineId INTEGER,
    lemmaId INTEGER,
    number INTEGER,
    naskhText TEXT,
    rasmText TEXT,
    color INTEGER,
    renderedGlyphs BLOB,
    renderedWidth INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- One row per quarter: hizbTypeId is KhatimProgress (0 BEGINNING .. 3 THREE_QUARTERS),
-- number is the hizb (1..60).
CREATE TABLE Hizb (
    id INTEGER PRIMARY KEY,
    hizbTypeId INTEGER,
    startSurahId INTEGER,
    startVerseId INTEGER,
    startWordId INTEGER,
    startPageId INTEGER,
    startLineId INTEGER,
    number INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Juz (
    id INTEGER PRIMARY KEY,
    hizbId INTEGER,
    number INTEGER,
    name TEXT,
    renderedGlyphs BLOB,
    renderedWidth INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Sajdah (
    id INTEGER PRIMARY KEY,
    markerWordId INTEGER,
    sajdahWordId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Syllable (
    id INTEGER PRIMARY KEY,
    wordId INTEGER,
    number INTEGER,
    text TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Box of a syllable on its line; filled by the renderer data, none here.
CREATE TABLE RenderedSyllable (
    id INTEGER PRIMARY KEY,
    syllableId INTEGER,
    lineId INTEGER,
    "left" INTEGER,
    "top" INTEGER,
    width INTEGER,
    height INTEGER,
    startPercent INTEGER,
    endPercent INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Tajweed rules (HukmEntity, kit.base store). ResourceLocator has no entry for Hukm;
-- the table sits with the other page-keyed mushaf data. No rows.
CREATE TABLE Hukm (
    id INTEGER PRIMARY KEY,
    hukmTypeId INTEGER,
    pageId INTEGER,
    startWordId INTEGER,
    endWordId INTEGER,
    mainCharacter INTEGER,
    characters TEXT,
    lafdth1TypeId INTEGER,
    lafdth1Characters TEXT,
    lafdth2TypeId INTEGER,
    lafdth2Characters TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Main font of mushaf 1 (Mushaf.mainFontId); file <dataRoot>mushafData/fonts/1/font.otf.
INSERT INTO Font (id, family, baseGlyphIndex, baseLineShift, whitespaceWidth, upperMarkSpaceWidthFactor, upperMarkOffsetXFactor, upperMarkOffsetYFactor, widthFactor, aspectRatio) VALUES
    (1, 'Mushaf', 0, 0.0, 0.25, 0.0, 0.0, 0.0, 10.0, 1.6);

-- Quarter 240 really starts at 100:9; in this sample it starts at the first verse it holds.
INSERT INTO Hizb (id, hizbTypeId, startSurahId, startVerseId, startWordId, startPageId, startLineId, number) VALUES
    (1, 0, 1, 1, 2, 1, 2, 1),
    (240, 3, 112, 6222, 40, 2, 11, 60);

-- Juz 30 points at the only quarter of it present here.
INSERT INTO Juz (id, hizbId, number, name) VALUES
    (1, 1, 1, 'الم'),
    (30, 240, 30, 'عم');

-- Al-Fatihah has no basmalah line: its basmalah is verse 1.
INSERT INTO Surah (id, headerLineId, basmalahLineId, startHizbId, startPageId, endPageId, number, name, tanzeelPlace, verseCount) VALUES
    (1, 1, NULL, 1, 1, 1, 1, 'الفاتحة', 1, 7),
    (112, 9, 10, 240, 2, 2, 112, 'الإخلاص', 1, 4),
    (113, 13, 14, 240, 2, 2, 113, 'الفلق', 1, 5),
    (114, 18, 19, 240, 3, 3, 114, 'الناس', 1, 6);

INSERT INTO Page (id, hizbId, startSurahId, firstVerseId, lastVerseId, firstWordId, lastWordId, number, lineCount, lineAlignmentId, minimumWidth) VALUES
    (1, 1, 1, 1, 7, 1, 37, 1, 8, 1, NULL),
    (2, 240, 112, 6222, 6230, 38, 88, 2, 9, 1, NULL),
    (3, 240, 114, 6231, 6236, 89, 116, 3, 5, 1, NULL);

INSERT INTO Line (id, lineTypeId, pageId, number) VALUES
    (1, 2, 1, 1),
    (2, 1, 1, 2),
    (3, 1, 1, 3),
    (4, 1, 1, 4),
    (5, 1, 1, 5),
    (6, 1, 1, 6),
    (7, 1, 1, 7),
    (8, 1, 1, 8),
    (9, 2, 2, 1),
    (10, 3, 2, 2),
    (11, 1, 2, 3),
    (12, 1, 2, 4),
    (13, 2, 2, 5),
    (14, 3, 2, 6),
    (15, 1, 2, 7),
    (16, 1, 2, 8),
    (17, 1, 2, 9),
    (18, 2, 3, 1),
    (19, 3, 3, 2),
    (20, 1, 3, 3),
    (21, 1, 3, 4),
    (22, 1, 3, 5);

INSERT INTO Verse (id, hizbId, surahId, pageId, number) VALUES
    (1, 1, 1, 1, 1),
    (2, 1, 1, 1, 2),
    (3, 1, 1, 1, 3),
    (4, 1, 1, 1, 4),
    (5, 1, 1, 1, 5),
    (6, 1, 1, 1, 6),
    (7, 1, 1, 1, 7),
    (6222, 240, 112, 2, 1),
    (6223, 240, 112, 2, 2),
    (6224, 240, 112, 2, 3),
    (6225, 240, 112, 2, 4),
    (6226, 240, 113, 2, 1),
    (6227, 240, 113, 2, 2),
    (6228, 240, 113, 2, 3),
    (6229, 240, 113, 2, 4),
    (6230, 240, 113, 2, 5),
    (6231, 240, 114, 3, 1),
    (6232, 240, 114, 3, 2),
    (6233, 240, 114, 3, 3),
    (6234, 240, 114, 3, 4),
    (6235, 240, 114, 3, 5),
    (6236, 240, 114, 3, 6);

-- number: position in the verse; the verse-number mark comes last; header and basmalah
-- words carry the first verse of their surah and number 0.
INSERT INTO Word (id, wordTypeId, verseId, lineId, lemmaId, number, naskhText, rasmText) VALUES
    (1, 7, 1, 1, NULL, 0, 'سورة الفاتحة', 'سُورَةُ الفاتحة'),
    (2, 1, 1, 2, 6, 1, 'بسم', 'بِسْمِ'),
    (3, 1, 1, 2, 1, 2, 'الله', 'اللَّهِ'),
    (4, 1, 1, 2, 2, 3, 'الرحمن', 'الرَّحْمَٰنِ'),
    (5, 1, 1, 2, 3, 4, 'الرحيم', 'الرَّحِيمِ'),
    (6, 2, 1, 2, NULL, 5, '١', '١'),
    (7, 1, 2, 3, 4, 1, 'الحمد', 'الْحَمْدُ'),
    (8, 1, 2, 3, 1, 2, 'لله', 'لِلَّهِ'),
    (9, 1, 2, 3, 5, 3, 'رب', 'رَبِّ'),
    (10, 1, 2, 3, NULL, 4, 'العالمين', 'الْعَالَمِينَ'),
    (11, 2, 2, 3, NULL, 5, '٢', '٢'),
    (12, 1, 3, 4, 2, 1, 'الرحمن', 'الرَّحْمَٰنِ'),
    (13, 1, 3, 4, 3, 2, 'الرحيم', 'الرَّحِيمِ'),
    (14, 2, 3, 4, NULL, 3, '٣', '٣'),
    (15, 1, 4, 4, NULL, 1, 'مالك', 'مَالِكِ'),
    (16, 1, 4, 4, NULL, 2, 'يوم', 'يَوْمِ'),
    (17, 1, 4, 4, NULL, 3, 'الدين', 'الدِّينِ'),
    (18, 2, 4, 4, NULL, 4, '٤', '٤'),
    (19, 1, 5, 5, NULL, 1, 'إياك', 'إِيَّاكَ'),
    (20, 1, 5, 5, NULL, 2, 'نعبد', 'نَعْبُدُ'),
    (21, 1, 5, 5, NULL, 3, 'وإياك', 'وَإِيَّاكَ'),
    (22, 1, 5, 5, NULL, 4, 'نستعين', 'نَسْتَعِينُ'),
    (23, 2, 5, 5, NULL, 5, '٥', '٥'),
    (24, 1, 6, 6, NULL, 1, 'اهدنا', 'اهْدِنَا'),
    (25, 1, 6, 6, NULL, 2, 'الصراط', 'الصِّرَاطَ'),
    (26, 1, 6, 6, NULL, 3, 'المستقيم', 'الْمُسْتَقِيمَ'),
    (27, 2, 6, 6, NULL, 4, '٦', '٦'),
    (28, 1, 7, 7, NULL, 1, 'صراط', 'صِرَاطَ'),
    (29, 1, 7, 7, NULL, 2, 'الذين', 'الَّذِينَ'),
    (30, 1, 7, 7, NULL, 3, 'أنعمت', 'أَنْعَمْتَ'),
    (31, 1, 7, 7, NULL, 4, 'عليهم', 'عَلَيْهِمْ'),
    (32, 1, 7, 7, NULL, 5, 'غير', 'غَيْرِ'),
    (33, 1, 7, 8, NULL, 6, 'المغضوب', 'الْمَغْضُوبِ'),
    (34, 1, 7, 8, NULL, 7, 'عليهم', 'عَلَيْهِمْ'),
    (35, 1, 7, 8, NULL, 8, 'ولا', 'وَلَا'),
    (36, 1, 7, 8, NULL, 9, 'الضالين', 'الضَّالِّينَ'),
    (37, 2, 7, 8, NULL, 10, '٧', '٧'),
    (38, 7, 6222, 9, NULL, 0, 'سورة الإخلاص', 'سُورَةُ الإخلاص'),
    (39, 6, 6222, 10, NULL, 0, 'بسم الله الرحمن الرحيم', 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ'),
    (40, 1, 6222, 11, 7, 1, 'قل', 'قُلْ'),
    (41, 1, 6222, 11, NULL, 2, 'هو', 'هُوَ'),
    (42, 1, 6222, 11, 1, 3, 'الله', 'اللَّهُ'),
    (43, 1, 6222, 11, NULL, 4, 'أحد', 'أَحَدٌ'),
    (44, 2, 6222, 11, NULL, 5, '١', '١'),
    (45, 1, 6223, 11, 1, 1, 'الله', 'اللَّهُ'),
    (46, 1, 6223, 11, NULL, 2, 'الصمد', 'الصَّمَدُ'),
    (47, 2, 6223, 11, NULL, 3, '٢', '٢'),
    (48, 1, 6224, 12, NULL, 1, 'لم', 'لَمْ'),
    (49, 1, 6224, 12, NULL, 2, 'يلد', 'يَلِدْ'),
    (50, 1, 6224, 12, NULL, 3, 'ولم', 'وَلَمْ'),
    (51, 1, 6224, 12, NULL, 4, 'يولد', 'يُولَدْ'),
    (52, 2, 6224, 12, NULL, 5, '٣', '٣'),
    (53, 1, 6225, 12, NULL, 1, 'ولم', 'وَلَمْ'),
    (54, 1, 6225, 12, NULL, 2, 'يكن', 'يَكُن'),
    (55, 1, 6225, 12, NULL, 3, 'له', 'لَّهُ'),
    (56, 1, 6225, 12, NULL, 4, 'كفوا', 'كُفُوًا'),
    (57, 1, 6225, 12, NULL, 5, 'أحد', 'أَحَدٌ'),
    (58, 2, 6225, 12, NULL, 6, '٤', '٤'),
    (59, 7, 6226, 13, NULL, 0, 'سورة الفلق', 'سُورَةُ الفلق'),
    (60, 6, 6226, 14, NULL, 0, 'بسم الله الرحمن الرحيم', 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ'),
    (61, 1, 6226, 15, 7, 1, 'قل', 'قُلْ'),
    (62, 1, 6226, 15, 8, 2, 'أعوذ', 'أَعُوذُ'),
    (63, 1, 6226, 15, 5, 3, 'برب', 'بِرَبِّ'),
    (64, 1, 6226, 15, NULL, 4, 'الفلق', 'الْفَلَقِ'),
    (65, 2, 6226, 15, NULL, 5, '١', '١'),
    (66, 1, 6227, 15, NULL, 1, 'من', 'مِن'),
    (67, 1, 6227, 15, 9, 2, 'شر', 'شَرِّ'),
    (68, 1, 6227, 15, NULL, 3, 'ما', 'مَا'),
    (69, 1, 6227, 15, NULL, 4, 'خلق', 'خَلَقَ'),
    (70, 2, 6227, 15, NULL, 5, '٢', '٢'),
    (71, 1, 6228, 16, NULL, 1, 'ومن', 'وَمِن'),
    (72, 1, 6228, 16, 9, 2, 'شر', 'شَرِّ'),
    (73, 1, 6228, 16, NULL, 3, 'غاسق', 'غَاسِقٍ'),
    (74, 1, 6228, 16, NULL, 4, 'إذا', 'إِذَا'),
    (75, 1, 6228, 16, NULL, 5, 'وقب', 'وَقَبَ'),
    (76, 2, 6228, 16, NULL, 6, '٣', '٣'),
    (77, 1, 6229, 17, NULL, 1, 'ومن', 'وَمِن'),
    (78, 1, 6229, 17, 9, 2, 'شر', 'شَرِّ'),
    (79, 1, 6229, 17, NULL, 3, 'النفاثات', 'النَّفَّاثَاتِ'),
    (80, 1, 6229, 17, NULL, 4, 'في', 'فِي'),
    (81, 1, 6229, 17, NULL, 5, 'العقد', 'الْعُقَدِ'),
    (82, 2, 6229, 17, NULL, 6, '٤', '٤'),
    (83, 1, 6230, 17, NULL, 1, 'ومن', 'وَمِن'),
    (84, 1, 6230, 17, 9, 2, 'شر', 'شَرِّ'),
    (85, 1, 6230, 17, NULL, 3, 'حاسد', 'حَاسِدٍ'),
    (86, 1, 6230, 17, NULL, 4, 'إذا', 'إِذَا'),
    (87, 1, 6230, 17, NULL, 5, 'حسد', 'حَسَدَ'),
    (88, 2, 6230, 17, NULL, 6, '٥', '٥'),
    (89, 7, 6231, 18, NULL, 0, 'سورة الناس', 'سُورَةُ الناس'),
    (90, 6, 6231, 19, NULL, 0, 'بسم الله الرحمن الرحيم', 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ'),
    (91, 1, 6231, 20, 7, 1, 'قل', 'قُلْ'),
    (92, 1, 6231, 20, 8, 2, 'أعوذ', 'أَعُوذُ'),
    (93, 1, 6231, 20, 5, 3, 'برب', 'بِرَبِّ'),
    (94, 1, 6231, 20, 10, 4, 'الناس', 'النَّاسِ'),
    (95, 2, 6231, 20, NULL, 5, '١', '١'),
    (96, 1, 6232, 20, NULL, 1, 'ملك', 'مَلِكِ'),
    (97, 1, 6232, 20, 10, 2, 'الناس', 'النَّاسِ'),
    (98, 2, 6232, 20, NULL, 3, '٢', '٢'),
    (99, 1, 6233, 20, NULL, 1, 'إله', 'إِلَٰهِ'),
    (100, 1, 6233, 20, 10, 2, 'الناس', 'النَّاسِ'),
    (101, 2, 6233, 20, NULL, 3, '٣', '٣'),
    (102, 1, 6234, 21, NULL, 1, 'من', 'مِن'),
    (103, 1, 6234, 21, 9, 2, 'شر', 'شَرِّ'),
    (104, 1, 6234, 21, NULL, 3, 'الوسواس', 'الْوَسْوَاسِ'),
    (105, 1, 6234, 21, NULL, 4, 'الخناس', 'الْخَنَّاسِ'),
    (106, 2, 6234, 21, NULL, 5, '٤', '٤'),
    (107, 1, 6235, 22, NULL, 1, 'الذي', 'الَّذِي'),
    (108, 1, 6235, 22, NULL, 2, 'يوسوس', 'يُوَسْوِسُ'),
    (109, 1, 6235, 22, NULL, 3, 'في', 'فِي'),
    (110, 1, 6235, 22, NULL, 4, 'صدور', 'صُدُورِ'),
    (111, 1, 6235, 22, 10, 5, 'الناس', 'النَّاسِ'),
    (112, 2, 6235, 22, NULL, 6, '٥', '٥'),
    (113, 1, 6236, 22, NULL, 1, 'من', 'مِنَ'),
    (114, 1, 6236, 22, NULL, 2, 'الجنة', 'الْجِنَّةِ'),
    (115, 1, 6236, 22, 10, 3, 'والناس', 'وَالنَّاسِ'),
    (116, 2, 6236, 22, NULL, 4, '٦', '٦');

-- Syllables of 1:1 only (phonics, recitation 20 in media.dbx).
INSERT INTO Syllable (id, wordId, number, text) VALUES
    (1, 2, 1, 'بِسْ'),
    (2, 2, 2, 'مِ'),
    (3, 3, 1, 'اللَّا'),
    (4, 3, 2, 'هِ'),
    (5, 4, 1, 'ارْ'),
    (6, 4, 2, 'رَحْ'),
    (7, 4, 3, 'مَا'),
    (8, 4, 4, 'نِ'),
    (9, 5, 1, 'ارْ'),
    (10, 5, 2, 'رَ'),
    (11, 5, 3, 'حِيمْ');

COMMIT;
