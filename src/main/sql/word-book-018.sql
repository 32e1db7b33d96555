-- word-book-018.sql: word book 18 (word by word English translation; WordBook.getDefaultTranslationBook).
-- Not a bundled database: downloaded to <dataRoot>appData/content/wordBooks/018/book.dbx
-- (ResourceLocator.getWordBookFile). ResourceLocator.formatString puts WordContent, RootContent,
-- LemmaContent, WordContentSprite and WordSprite in the file of the WordBook passed as context.
-- One WordContent row per normal word of the sample mushaf (word ids of mushaf-001.sql).

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

CREATE TABLE WordContent (
    id INTEGER PRIMARY KEY,
    startWordId INTEGER,
    endWordId INTEGER,
    title TEXT,
    content TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE RootContent (
    id INTEGER PRIMARY KEY,
    rootId INTEGER,
    title TEXT,
    content TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE LemmaContent (
    id INTEGER PRIMARY KEY,
    lemmaId INTEGER,
    title TEXT,
    content TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE WordContentSprite (
    id INTEGER PRIMARY KEY,
    wordContentId INTEGER,
    wordSpriteId INTEGER,
    startX INTEGER,
    startY INTEGER,
    width INTEGER,
    height INTEGER,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

CREATE TABLE WordSprite (
    id INTEGER PRIMARY KEY,
    image BLOB,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

INSERT INTO WordContent (id, startWordId, endWordId, title, content) VALUES
    (1, 2, 2, NULL, 'In (the) name'),
    (2, 3, 3, NULL, 'of Allah'),
    (3, 4, 4, NULL, 'the Most Gracious'),
    (4, 5, 5, NULL, 'the Most Merciful'),
    (5, 7, 7, NULL, 'All praise'),
    (6, 8, 8, NULL, '(is) for Allah'),
    (7, 9, 9, NULL, '(the) Lord'),
    (8, 10, 10, NULL, 'of the worlds'),
    (9, 12, 12, NULL, 'The Most Gracious'),
    (10, 13, 13, NULL, 'the Most Merciful'),
    (11, 15, 15, NULL, '(The) Master'),
    (12, 16, 16, NULL, '(of the) Day'),
    (13, 17, 17, NULL, '(of the) Judgment'),
    (14, 19, 19, NULL, 'You alone'),
    (15, 20, 20, NULL, 'we worship'),
    (16, 21, 21, NULL, 'and You alone'),
    (17, 22, 22, NULL, 'we ask for help'),
    (18, 24, 24, NULL, 'Guide us'),
    (19, 25, 25, NULL, '(to) the path'),
    (20, 26, 26, NULL, 'the straight'),
    (21, 28, 28, NULL, '(The) path'),
    (22, 29, 29, NULL, '(of) those'),
    (23, 30, 30, NULL, 'You have bestowed favours'),
    (24, 31, 31, NULL, 'on them'),
    (25, 32, 32, NULL, 'not (of)'),
    (26, 33, 33, NULL, 'those who earned (Your) wrath'),
    (27, 34, 34, NULL, 'on themselves'),
    (28, 35, 35, NULL, 'and not'),
    (29, 36, 36, NULL, '(of) those who go astray'),
    (30, 40, 40, NULL, 'Say'),
    (31, 41, 41, NULL, 'He'),
    (32, 42, 42, NULL, '(is) Allah'),
    (33, 43, 43, NULL, '(the) One'),
    (34, 45, 45, NULL, 'Allah'),
    (35, 46, 46, NULL, 'the Eternal, the Absolute'),
    (36, 48, 48, NULL, 'Not'),
    (37, 49, 49, NULL, 'He begets'),
    (38, 50, 50, NULL, 'and not'),
    (39, 51, 51, NULL, 'He is begotten'),
    (40, 53, 53, NULL, 'And not'),
    (41, 54, 54, NULL, 'is'),
    (42, 55, 55, NULL, 'for Him'),
    (43, 56, 56, NULL, 'equivalent'),
    (44, 57, 57, NULL, 'any (one)'),
    (45, 61, 61, NULL, 'Say'),
    (46, 62, 62, NULL, 'I seek refuge'),
    (47, 63, 63, NULL, 'in (the) Lord'),
    (48, 64, 64, NULL, '(of) the dawn'),
    (49, 66, 66, NULL, 'From'),
    (50, 67, 67, NULL, '(the) evil'),
    (51, 68, 68, NULL, '(of) what'),
    (52, 69, 69, NULL, 'He created'),
    (53, 71, 71, NULL, 'And from'),
    (54, 72, 72, NULL, '(the) evil'),
    (55, 73, 73, NULL, '(of) darkness'),
    (56, 74, 74, NULL, 'when'),
    (57, 75, 75, NULL, 'it settles'),
    (58, 77, 77, NULL, 'And from'),
    (59, 78, 78, NULL, '(the) evil'),
    (60, 79, 79, NULL, '(of) the blowers'),
    (61, 80, 80, NULL, 'in'),
    (62, 81, 81, NULL, 'the knots'),
    (63, 83, 83, NULL, 'And from'),
    (64, 84, 84, NULL, '(the) evil'),
    (65, 85, 85, NULL, '(of) an envier'),
    (66, 86, 86, NULL, 'when'),
    (67, 87, 87, NULL, 'he envies'),
    (68, 91, 91, NULL, 'Say'),
    (69, 92, 92, NULL, 'I seek refuge'),
    (70, 93, 93, NULL, 'in (the) Lord'),
    (71, 94, 94, NULL, '(of) mankind'),
    (72, 96, 96, NULL, '(The) King'),
    (73, 97, 97, NULL, '(of) mankind'),
    (74, 99, 99, NULL, '(The) God'),
    (75, 100, 100, NULL, '(of) mankind'),
    (76, 102, 102, NULL, 'From'),
    (77, 103, 103, NULL, '(the) evil'),
    (78, 104, 104, NULL, '(of) the whisperer'),
    (79, 105, 105, NULL, 'the one who withdraws'),
    (80, 107, 107, NULL, 'The one who'),
    (81, 108, 108, NULL, 'whispers'),
    (82, 109, 109, NULL, 'in'),
    (83, 110, 110, NULL, '(the) breasts'),
    (84, 111, 111, NULL, '(of) mankind'),
    (85, 113, 113, NULL, 'From'),
    (86, 114, 114, NULL, 'the jinn'),
    (87, 115, 115, NULL, 'and men');

COMMIT;
