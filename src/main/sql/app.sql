-- app.sql: app database. Asset databases/app.db (databases/app.dbx when DatabaseConfig.USE_APP_DBX),
-- copied by ResourceManager.copyDatabases() to <dataRoot>appData/app.dbx (ResourceLocator.getAppDbFile).
-- ResourceLocator.formatString puts these tables here: Author, ProductPack, Product, Publisher,
-- Subscription, Location, IhdaImageTemplate, AppSyncScope, Feature, Mushaf. StorePlatform,
-- SubscriptionStatus and Language are enums in the code and have no table.
-- Each table is named after the entity class (EntityStore uses getSimpleName()); the columns are the
-- entity's field map (io/bayan/quran/entity/base/*Entity, io/bayan/common/entity/base/*Entity).
-- Dates are unix seconds (Entity.getDateOrDefault); booleans are 1/0.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

CREATE TABLE Author (
    id INTEGER PRIMARY KEY,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Publisher (
    id INTEGER PRIMARY KEY,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- mainFontId points at Font in the mushaf database. The layout numbers are placeholders.
CREATE TABLE Mushaf (
    id INTEGER PRIMARY KEY,
    name TEXT,
    mainFontId INTEGER,
    baseFontSize REAL,
    minimumPageAspectRatio REAL,
    defaultPageLineCount INTEGER,
    defaultPageMinimumWidth INTEGER,
    pagesMinimumWidthLimit INTEGER,
    horizontalMarginFactor REAL,
    minimumWhitespacesPerLine REAL,
    widestWordWidth REAL,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- subscriptionDurationId: SubscriptionDuration (1 one week, 2 two weeks, 3 one month,
-- 4 one year); subscriptionTypeId is never read by the code: the tier id (3 PRO) is assumed.
CREATE TABLE Subscription (
    id INTEGER PRIMARY KEY,
    subscriptionTypeId INTEGER,
    name TEXT,
    subscriptionDurationId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Gift packs; productId points back at the PRODUCT_PACK/APP product that sells the pack.
CREATE TABLE ProductPack (
    id INTEGER PRIMARY KEY,
    productId INTEGER,
    amount INTEGER,
    name TEXT,
    description TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- productItemTypeId: ProductType (1 WORD_BOOK, 2 VERSE_BOOK, 3 RECIATION, 5 APP, 6 PRODUCT_PACK,
-- 7 SUBSCRIPTION, 8 VIDEO); itemId: id of the item in its own table;
-- accessLevelId: SubscriptionTier (1 GUEST, 2 BASIC, 3 PRO). Every row needs a known
-- productItemTypeId: Product.buildCache indexes the cache by it.
CREATE TABLE Product (
    id INTEGER PRIMARY KEY,
    productItemTypeId INTEGER,
    itemId INTEGER,
    price REAL,
    fileSize INTEGER,
    accessLevelId INTEGER,
    priority INTEGER,
    hidden INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Location (
    id INTEGER PRIMARY KEY,
    name TEXT,
    isoCodeA2 TEXT,
    isoCodeA3 TEXT,
    isoCodeNumeric INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Gift image template; textTemplate is the JSON that IhdaImageTemplate.getPlaceholders reads (a
-- text area in pixels of the maker's drawable ihda_template, 600x800 here).
CREATE TABLE IhdaImageTemplate (
    id INTEGER PRIMARY KEY,
    textTemplate TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Home feature cards; FeatureCard switches on the ids 1..6.
CREATE TABLE Feature (
    id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- One row per app sync scope; SyncTask skips a remote scope with no local row.
-- Version 0: the first sync pulls every change from the server.
CREATE TABLE AppSyncScope (
    id INTEGER PRIMARY KEY,
    version INTEGER,
    type TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

INSERT INTO Author (id, name) VALUES
    (1, 'محمود خليل الحصري'),
    (2, 'عبد الباسط عبد الصمد'),
    (3, 'مجمع الملك فهد لطباعة المصحف الشريف'),
    (4, 'جلال الدين المحلي وجلال الدين السيوطي'),
    (5, 'Word by word');

INSERT INTO Publisher (id, name) VALUES
    (1, 'مجمع الملك فهد لطباعة المصحف الشريف');

INSERT INTO Mushaf (id, name, mainFontId, baseFontSize, minimumPageAspectRatio, defaultPageLineCount, defaultPageMinimumWidth, pagesMinimumWidthLimit, horizontalMarginFactor, minimumWhitespacesPerLine, widestWordWidth) VALUES
    (1, 'مصحف المدينة', 1, 40.0, 1.6, 15, 600, 1200, 0.05, 1.0, 100.0);

INSERT INTO Subscription (id, subscriptionTypeId, name, subscriptionDurationId) VALUES
    (1, 3, 'Bayan Pro - 1 month', 3),
    (2, 3, 'Bayan Pro - 1 year', 4);

INSERT INTO ProductPack (id, productId, amount, name, description) VALUES
    (1, 60001, 1, 'Gift', 'One gift'),
    (2, 60002, 1, 'Gift pack 1', 'One gift'),
    (3, 60003, 3, 'Gift pack 3', 'Three gifts'),
    (4, 60004, 5, 'Gift pack 5', 'Five gifts');

-- Books, recitations and the video (ids of content.dbx/media.dbx rows), the free gift pack 60001
-- (Product.getAppProducts; ProductPack.getProduct2 finds a pack's PRODUCT_PACK product by its itemId),
-- gift packs 60002..60004 (Product.getPackProducts asks for 60002..60009), and the primary and
-- secondary subscriptions 70003/70004 (Product.getPrimaryProduct/getSecondaryProduct, PlayStoreBilling).
-- Prices and sizes are placeholders.
INSERT INTO Product (id, productItemTypeId, itemId, price, fileSize, accessLevelId, priority, hidden) VALUES
    (1002, 2, 2, 0.0, 1048576, 1, 30, 0),
    (1004, 2, 4, 0.0, 1048576, 1, 0, 1),
    (1017, 2, 17, 0.0, 1048576, 1, 40, 0),
    (2018, 1, 18, 0.0, 524288, 1, 20, 0),
    (2019, 1, 19, 0.0, 524288, 1, 10, 0),
    (2027, 1, 27, 0.0, 524288, 1, 0, 0),
    (2028, 1, 28, 0.0, 524288, 1, 0, 0),
    (3020, 3, 20, 0.0, 52428800, 1, 20, 0),
    (3021, 3, 21, 0.0, 52428800, 1, 10, 0),
    (8001, 8, 1, 0.0, 10485760, 2, 10, 0),
    (60001, 6, 1, 0.0, 0, 1, 0, 0),
    (60002, 6, 2, 0.99, 0, 1, 0, 0),
    (60003, 6, 3, 2.99, 0, 1, 0, 0),
    (60004, 6, 4, 4.99, 0, 1, 0, 0),
    (70003, 7, 1, 4.99, 0, 3, 0, 0),
    (70004, 7, 2, 39.99, 0, 3, 0, 0);

INSERT INTO Location (id, name, isoCodeA2, isoCodeA3, isoCodeNumeric) VALUES
    (1, 'Saudi Arabia', 'SA', 'SAU', 682),
    (2, 'Turkey', 'TR', 'TUR', 792),
    (3, 'Indonesia', 'ID', 'IDN', 360);

INSERT INTO IhdaImageTemplate (id, textTemplate) VALUES
    (1, '{"phone": {"placeholders": [{"name": "message", "type": "text", "fontSize": 48,
        "bounds": {"x": 60, "y": 160, "width": 480, "height": 480, "pixelWidth": 600, "pixelHeight": 800}}]}}');

INSERT INTO Feature (id, name, description) VALUES
    (1, 'Verse menu', 'Tap a verse to bookmark, share or take a note.'),
    (2, 'Instant verse content', 'Read the tafsir of a verse beside the page.'),
    (3, 'Instant word content', 'Tap a word for its meaning.'),
    (4, 'Phonics', 'Listen to the Quran syllable by syllable.'),
    (5, 'Pinch to zoom', 'Pinch the page to zoom in.'),
    (6, 'Bookmarks', 'Your bookmarks on all your devices.');

INSERT INTO AppSyncScope (id, version, type) VALUES
    (1, 0, 'Authors'),
    (2, 0, 'LocalizedAuthors'),
    (3, 0, 'Products'),
    (4, 0, 'VerseBooks'),
    (5, 0, 'Videos'),
    (6, 0, 'VideoMediaQuality'),
    (7, 0, 'AccessLevelLimit');

COMMIT;
