-- user.sql: per-user database template. Asset databases/user.db (databases/user.dbx when
-- DatabaseConfig.USE_USER_DBX), copied to <dataRoot>userData/templates/user.dbx
-- (ResourceLocator.getUserTemplateDbFile); each user gets a copy at userData/users/<userId>/user.dbx
-- (ResourceLocator.getUserDbFile). ResourceLocator.formatString puts these tables here: Device, Note,
-- Bookmark, UserPreference, SyncPushQueueItem, UserSyncScope, Ihda, IhdaCampaign, UserIhda,
-- UserSubscription, IhdaItem, IhdaImage, Announcement, Session, Alarm.
-- Only the sync scopes have rows; everything else is written by the user or pulled by sync.

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- mushafId -> Mushaf in app.dbx.
CREATE TABLE Session (
    id INTEGER PRIMARY KEY,
    name TEXT,
    mushafId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Device (
    id INTEGER PRIMARY KEY,
    uniqueIdentifier TEXT,
    name TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- bookmarkTypeId: BookmarkType (1 PAGE_BOOKMARK, 2 VERSE_BOOKMARK).
CREATE TABLE Bookmark (
    id INTEGER PRIMARY KEY,
    bookmarkTypeId INTEGER,
    sessionId INTEGER,
    verseId INTEGER,
    deviceId INTEGER,
    pageNumber INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Note (
    id INTEGER PRIMARY KEY,
    sessionId INTEGER,
    verseId INTEGER,
    deviceId INTEGER,
    text TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Per-user settings read by UserSettings (key/value text pairs, scoped by device or session).
CREATE TABLE UserPreference (
    id INTEGER PRIMARY KEY,
    sessionId INTEGER,
    deviceId INTEGER,
    "key" TEXT,
    value TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Local changes waiting to be pushed (SyncQueueManager).
CREATE TABLE SyncPushQueueItem (
    id INTEGER PRIMARY KEY,
    path TEXT,
    changeType TEXT,
    rawData TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- One row per user sync scope; SyncTask skips a remote scope with no local row.
-- Version 0: the first sync pulls everything.
CREATE TABLE UserSyncScope (
    id INTEGER PRIMARY KEY,
    version INTEGER,
    type TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- ihdaStateId: ShareStatus.
CREATE TABLE Ihda (
    id INTEGER PRIMARY KEY,
    creatorId INTEGER,
    ihdaStateId INTEGER,
    deviceId INTEGER,
    productPackId INTEGER,
    title TEXT,
    muhdiName TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE IhdaCampaign (
    id INTEGER PRIMARY KEY,
    ihdaId INTEGER,
    ihdaImageId INTEGER,
    locationId INTEGER,
    count INTEGER,
    startDate TIMESTAMP,
    endDate TIMESTAMP,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE IhdaItem (
    id INTEGER PRIMARY KEY,
    ihdaId INTEGER,
    productId INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- ihdaImageTemplateId -> IhdaImageTemplate in app.dbx.
CREATE TABLE IhdaImage (
    id INTEGER PRIMARY KEY,
    ihdaImageTemplateId INTEGER,
    textTemplateData TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- userDecisionId: InvitationResponse.
CREATE TABLE UserIhda (
    id INTEGER PRIMARY KEY,
    ihdaId INTEGER,
    ihdaImageId INTEGER,
    userId INTEGER,
    deviceId INTEGER,
    userDecisionId INTEGER,
    facebookId TEXT,
    emailAddress TEXT,
    phoneNumber TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- subscriptionStatusId: SubscriptionStatus (1 PENDING, 2 ACTIVE, 3 EXPIRED, 4 CANCELED).
CREATE TABLE UserSubscription (
    id INTEGER PRIMARY KEY,
    subscriptionId INTEGER,
    subscriptionStatusId INTEGER,
    purchaseId INTEGER,
    duration INTEGER,
    startDate TIMESTAMP,
    endDate TIMESTAMP,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE Announcement (
    id INTEGER PRIMARY KEY,
    title TEXT,
    summary TEXT,
    hasImage INTEGER,
    startDate TIMESTAMP,
    endDate TIMESTAMP,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

-- Alarm: the statement AppBootstrap.onUserSignedIn runs for users older than 5.3, as it stands.
CREATE TABLE IF NOT EXISTS Alarm (id INTEGER PRIMARY KEY, itemId INTEGER, alarmTypeId INTEGER NOT NULL, time TIMESTAMP, createdDate TIMESTAMP, modifiedDate TIMESTAMP);

INSERT INTO UserSyncScope (id, version, type) VALUES
    (1, 0, 'User'),
    (2, 0, 'Devices'),
    (3, 0, 'Sessions'),
    (4, 0, 'Bookmarks'),
    (5, 0, 'Notes'),
    (6, 0, 'UserPreferences'),
    (7, 0, 'Ihdas'),
    (8, 0, 'IhdaCampaigns'),
    (9, 0, 'UserIhdas');

COMMIT;
