-- localization.sql: localization database. Asset databases/localization.db (.dbx when
-- DatabaseConfig.USE_LOCALIZATION_DBX), copied to <dataRoot>appData/localization.dbx
-- (ResourceLocator.getLocalizationDbFile). ResourceLocator.formatString sends every entity whose
-- class name starts with "Localized" here: LocalizedAuthor, LocalizedFeature, LocalizedMushaf,
-- LocalizedProductPack, LocalizedRecitation, LocalizedSurah.
-- languageId: io.bayan.common.Language id. App languages (AppBootstrap): 1 ARABIC, 2 ENGLISH,
-- 6 TURKISH, 17 INDONESIAN, 5 SPANISH, 4 MALAY, 18 URDU. A missing row falls back to the name
-- column of the entity's own table.
-- The UI strings are not here: they are read from the asset localizations/NNN.properties.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

CREATE TABLE LocalizedSurah (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    surahId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LocalizedMushaf (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    mushafId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LocalizedAuthor (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    authorId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LocalizedRecitation (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    recitationId INTEGER,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LocalizedProductPack (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    productPackId INTEGER,
    name TEXT,
    description TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LocalizedFeature (
    id INTEGER PRIMARY KEY,
    languageId INTEGER,
    featureId INTEGER,
    name TEXT,
    description TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- surahId -> Surah in the mushaf database.
INSERT INTO LocalizedSurah (id, languageId, surahId, name) VALUES
    (1, 1, 1, 'الفاتحة'),
    (2, 2, 1, 'Al-Fatihah'),
    (3, 6, 1, 'Fâtiha'),
    (4, 17, 1, 'Al-Fatihah'),
    (5, 5, 1, 'Al-Fatiha'),
    (6, 4, 1, 'Al-Fatihah'),
    (7, 18, 1, 'الفاتحہ'),
    (8, 1, 112, 'الإخلاص'),
    (9, 2, 112, 'Al-Ikhlas'),
    (10, 6, 112, 'İhlâs'),
    (11, 17, 112, 'Al-Ikhlas'),
    (12, 5, 112, 'Al-Ijlas'),
    (13, 4, 112, 'Al-Ikhlas'),
    (14, 18, 112, 'الاخلاص'),
    (15, 1, 113, 'الفلق'),
    (16, 2, 113, 'Al-Falaq'),
    (17, 6, 113, 'Felak'),
    (18, 17, 113, 'Al-Falaq'),
    (19, 5, 113, 'Al-Falaq'),
    (20, 4, 113, 'Al-Falaq'),
    (21, 18, 113, 'الفلق'),
    (22, 1, 114, 'الناس'),
    (23, 2, 114, 'An-Nas'),
    (24, 6, 114, 'Nâs'),
    (25, 17, 114, 'An-Nas'),
    (26, 5, 114, 'An-Nas'),
    (27, 4, 114, 'An-Nas'),
    (28, 18, 114, 'الناس');

INSERT INTO LocalizedMushaf (id, languageId, mushafId, name) VALUES
    (1, 1, 1, 'مصحف المدينة'),
    (2, 2, 1, 'Madinah Mushaf'),
    (3, 6, 1, 'Medine Mushafı');

INSERT INTO LocalizedAuthor (id, languageId, authorId, name) VALUES
    (1, 1, 1, 'محمود خليل الحصري'),
    (2, 2, 1, 'Mahmoud Khalil Al-Husary'),
    (3, 1, 2, 'عبد الباسط عبد الصمد'),
    (4, 2, 2, 'Abdul Basit Abdul Samad'),
    (5, 1, 3, 'مجمع الملك فهد لطباعة المصحف الشريف'),
    (6, 2, 3, 'King Fahd Complex'),
    (7, 1, 4, 'الجلالين'),
    (8, 2, 4, 'Al-Jalalayn'),
    (9, 2, 5, 'Word by word'),
    (10, 6, 5, 'Kelime kelime');

-- recitationId -> Recitation in media.dbx.
INSERT INTO LocalizedRecitation (id, languageId, recitationId, name) VALUES
    (1, 1, 20, 'الحصري - المعلم'),
    (2, 2, 20, 'Al-Husary - Teacher'),
    (3, 1, 21, 'عبد الباسط - مرتل'),
    (4, 2, 21, 'Abdul Basit - Murattal');

-- productPackId -> ProductPack in app.dbx.
INSERT INTO LocalizedProductPack (id, languageId, productPackId, name, description) VALUES
    (1, 1, 2, 'هدية واحدة', 'هدية واحدة'),
    (2, 2, 2, 'One gift', 'One gift'),
    (3, 1, 3, 'ثلاث هدايا', 'ثلاث هدايا'),
    (4, 2, 3, 'Three gifts', 'Three gifts'),
    (5, 1, 4, 'خمس هدايا', 'خمس هدايا'),
    (6, 2, 4, 'Five gifts', 'Five gifts');

-- featureId -> Feature in app.dbx; English text is in Feature itself.
INSERT INTO LocalizedFeature (id, languageId, featureId, name, description) VALUES
    (1, 1, 1, 'قائمة الآية', 'المس الآية لحفظ علامة أو مشاركة أو كتابة ملاحظة.'),
    (2, 1, 2, 'محتوى الآية', 'اقرأ تفسير الآية بجانب الصفحة.'),
    (3, 1, 3, 'محتوى الكلمة', 'المس الكلمة لمعرفة معناها.'),
    (4, 1, 4, 'التعليم الصوتي', 'استمع إلى القرآن مقطعا مقطعا.'),
    (5, 1, 5, 'التكبير', 'باعد بين إصبعيك لتكبير الصفحة.'),
    (6, 1, 6, 'العلامات', 'علاماتك على جميع أجهزتك.');

COMMIT;
