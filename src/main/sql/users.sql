-- users.sql: shared users database. Asset databases/users.db (databases/users.dbx when
-- DatabaseConfig.USE_USERS_DBX), copied to <dataRoot>userData/shared/users.dbx
-- (ResourceLocator.getSharedUsersDbFile). ResourceLocator.formatString puts these tables here:
-- User, UserRole (an enum: no table), Purchase, SharedPreference, Download, AccessLevelLimit.
-- No user row: a first start has no user and onboarding opens on the introduction.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- roleId: UserRole (1 GUEST, 2 REGULAR).
CREATE TABLE User (
    id INTEGER PRIMARY KEY,
    referrerUserId INTEGER,
    roleId INTEGER,
    facebookId TEXT,
    googleId TEXT,
    emailAddress TEXT,
    phoneNumber TEXT,
    firstName TEXT,
    lastName TEXT,
    accessToken TEXT,
    inviteCode TEXT,
    master INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Purchase (
    id INTEGER PRIMARY KEY,
    userId INTEGER,
    productId INTEGER,
    purchaseOriginTypeId INTEGER,
    purchaseOriginId INTEGER,
    shareable INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Device-wide settings read by AppSettings (key/value text pairs).
CREATE TABLE SharedPreference (
    id INTEGER PRIMARY KEY,
    "key" TEXT,
    value TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- downloadItemTypeId: DownloadItemType; itemId: the downloaded row (for recitations the
-- RecitationMediaQuality or RecitationSurahMediaQuality id).
CREATE TABLE Download (
    id INTEGER PRIMARY KEY,
    downloadItemTypeId INTEGER,
    itemId INTEGER,
    downloadedSize REAL,
    completed INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- What a non-Pro tier may use (AccessLimits). accessLevelId: SubscriptionTier (1 GUEST,
-- 2 BASIC); premiumFeatureId: ProductFeature (1 WORDS, 2 LIBRARY, 3 RECITATIONS,
-- 4 PHONICS, 5 SESSIONS, 6 VIDEOS, 7 SUBSCRIPTION, 8 GIFTS). Both are compared as
-- numbers (getFieldValue(..., Long)), so they are INTEGER although the field map says
-- STRING. userDataLimit: how many (-1 = no limit); surahLimit: allowed surah ids
-- ("1,112-114" style, as Entity.loadByIds reads); subFeatureLimit: allowed
-- EntitlementType ids, comma separated (1 RECITATION_DOWNLOAD, 2 RECITATION_HD,
-- 3 SESSION_KHATIM, 4 SESSION_COLOR_TAJWEED, 5 VIDEO_DOWNLOAD, 6 VIDEO_STREAM).
CREATE TABLE AccessLevelLimit (
    id INTEGER PRIMARY KEY,
    accessLevelId INTEGER,
    premiumFeatureId INTEGER,
    userDataLimit INTEGER,
    surahLimit TEXT,
    subFeatureLimit TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Default settings. Ids follow SharedPreference.Key.register. Left out on purpose: deviceId and
-- appVersion (written by AppBootstrap.initializeApp; no appVersion reads as "1.0"), currentUserId
-- (AppSettings.hasCurrentUserId only checks that the row exists), appLanguage (unset = device
-- language), firstAppUsageDate (written on the first start).
INSERT INTO SharedPreference (id, "key", value) VALUES
    (3, 'appRunCount', '0'),
    (14, 'originalMushafPage', 'true'),
    (15, 'deviceAutoLock', 'false'),
    (18, 'firstAppUsageHandled', 'false'),
    (21, 'pushNotificationPermissionRequested', 'false');

INSERT INTO AccessLevelLimit (id, accessLevelId, premiumFeatureId, userDataLimit, surahLimit, subFeatureLimit) VALUES
    (1, 1, 1, 0, '1,112-114', NULL),
    (2, 1, 2, 1, NULL, NULL),
    (3, 1, 3, 1, NULL, '1'),
    (4, 1, 4, 0, '1', NULL),
    (5, 1, 5, 1, NULL, NULL),
    (6, 1, 6, 0, NULL, NULL),
    (7, 2, 1, 0, '1,112-114', NULL),
    (8, 2, 2, 2, NULL, NULL),
    (9, 2, 3, 2, NULL, '1,2'),
    (10, 2, 4, 0, '1,112-114', NULL),
    (11, 2, 5, 2, NULL, '3'),
    (12, 2, 6, 0, NULL, NULL);

COMMIT;
