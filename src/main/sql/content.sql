-- content.sql: content database. Asset databases/content.db (.dbx when DatabaseConfig.USE_CONTENT_DBX),
-- copied to <dataRoot>appData/content/content.dbx (ResourceLocator.getContentDbFile).
-- ResourceLocator.formatString puts these tables here: Lemma, Root, VerseBook, WordBook, Thikr.
-- The books' own text (VerseContent; WordContent, RootContent, LemmaContent, WordContentSprite,
-- WordSprite) lives in one file per book: appData/content/verseBooks/NNN/book.dbx and
-- appData/content/wordBooks/NNN/book.dbx (downloaded).

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

CREATE TABLE Root (
    id INTEGER PRIMARY KEY,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- lemmaTypeId is never read by the code: left NULL.
CREATE TABLE Lemma (
    id INTEGER PRIMARY KEY,
    lemmaTypeId INTEGER,
    rootId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- languageId: io.bayan.common.Language id (1 ARABIC, 2 ENGLISH, 6 TURKISH, 16
-- ENGLISH_TRANSLITERATION ...). VerseBook has @Exclude(ids = {1, 3, 4}): book 4 is the search
-- text (VerseSearcher) and stays out of lists; 17 is the default text (Verse.getText,
-- VerseBook.getDefault); 2 is the book panel's left book while the user's settings name none (ContentBookPanel).
CREATE TABLE VerseBook (
    id INTEGER PRIMARY KEY,
    authorId INTEGER,
    publisherId INTEGER,
    languageId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- wordBookTypeId: BookType (1 WORD_BOOK, 2 LEMMA_BOOK, 3 ROOT_BOOK).
-- WordBook.getDefaultTranslationBook/getDefaultTransliterationBook look up 18, 19, 27 and 28
-- and call isActive() on them without a null check: all four must exist.
CREATE TABLE WordBook (
    id INTEGER PRIMARY KEY,
    authorId INTEGER,
    publisherId INTEGER,
    languageId INTEGER,
    wordBookTypeId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- thikrCategoryId: AzkarCategory (1 MORNING, 2 EVENING, 3 PRAYER, 4 AFTER_PRAYER, 5 SLEEP ...);
-- the list is ordered by number (@OrderBy). count: times to repeat.
CREATE TABLE Thikr (
    id INTEGER PRIMARY KEY,
    thikrCategoryId INTEGER,
    number INTEGER,
    title TEXT,
    text TEXT,
    count INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

INSERT INTO Root (id, name) VALUES
    (1, 'س م و'),
    (2, 'ا ل ه'),
    (3, 'ر ح م'),
    (4, 'ح م د'),
    (5, 'ر ب ب'),
    (6, 'ق و ل'),
    (7, 'ع و ذ'),
    (8, 'ش ر ر'),
    (9, 'ن و س');

-- Lemmas of the sample words (Word.lemmaId in the mushaf database).
INSERT INTO Lemma (id, lemmaTypeId, rootId, name) VALUES
    (1, NULL, 2, 'اللَّه'),
    (2, NULL, 3, 'رَحْمَٰن'),
    (3, NULL, 3, 'رَحِيم'),
    (4, NULL, 4, 'حَمْد'),
    (5, NULL, 5, 'رَبّ'),
    (6, NULL, 1, 'اسْم'),
    (7, NULL, 6, 'قَالَ'),
    (8, NULL, 7, 'عَاذَ'),
    (9, NULL, 8, 'شَرّ'),
    (10, NULL, 9, 'نَاس');

INSERT INTO VerseBook (id, authorId, publisherId, languageId, name) VALUES
    (2, 4, 1, 1, 'تفسير الجلالين'),
    (4, 3, 1, 1, 'نص القرآن الكريم (للبحث)'),
    (17, 3, 1, 1, 'القرآن الكريم');

INSERT INTO WordBook (id, authorId, publisherId, languageId, wordBookTypeId, name) VALUES
    (18, 5, 1, 2, 1, 'Word by word translation'),
    (19, 5, 1, 16, 1, 'Word by word transliteration'),
    (27, 5, 1, 16, 1, 'Kelime kelime okunuş'),
    (28, 5, 1, 6, 1, 'Kelime kelime meal');

INSERT INTO Thikr (id, thikrCategoryId, number, title, text, count) VALUES
    (1, 1, 1, 'آية الكرسي', 'اللَّهُ لَا إِلَٰهَ إِلَّا هُوَ الْحَيُّ الْقَيُّومُ', 1),
    (2, 1, 2, 'التسبيح', 'سُبْحَانَ اللَّهِ وَبِحَمْدِهِ', 100),
    (3, 1, 3, 'المعوذات', 'قُلْ هُوَ اللَّهُ أَحَدٌ، قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ، قُلْ أَعُوذُ بِرَبِّ النَّاسِ', 3),
    (4, 2, 1, 'التسبيح', 'سُبْحَانَ اللَّهِ وَبِحَمْدِهِ', 100),
    (5, 2, 2, 'المعوذات', 'قُلْ هُوَ اللَّهُ أَحَدٌ، قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ، قُلْ أَعُوذُ بِرَبِّ النَّاسِ', 3),
    (6, 4, 1, 'الاستغفار', 'أَسْتَغْفِرُ اللَّهَ', 3),
    (7, 4, 2, 'التسبيح', 'سُبْحَانَ اللَّهِ', 33),
    (8, 5, 1, 'قبل النوم', 'بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا', 1);

COMMIT;
