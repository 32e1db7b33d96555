-- verse-book-004.sql: verse book 4 (plain search text; VerseSearcher).
-- Not a bundled database: the code downloads each book (BookDbDownloadStep) to
-- <dataRoot>appData/content/verseBooks/004/book.dbx (ResourceLocator.getVerseBookFile).
-- ResourceLocator.formatString puts VerseContent in the file of the VerseBook passed as context.
-- One row per verse of the sample mushaf (verse ids 1..7, 6222..6236).

PRAGMA foreign_keys = OFF;
BEGIN TRANSACTION;

-- startVerseId/endVerseId: inclusive verse-id range the content covers.
CREATE TABLE VerseContent (
    id INTEGER PRIMARY KEY,
    startVerseId INTEGER,
    endVerseId INTEGER,
    title TEXT,
    content TEXT,
    createdDate TIMESTAMP,
    modifiedDate TIMESTAMP
);

INSERT INTO VerseContent (id, startVerseId, endVerseId, title, content) VALUES
    (1, 1, 1, NULL, 'بسم الله الرحمن الرحيم'),
    (2, 2, 2, NULL, 'الحمد لله رب العالمين'),
    (3, 3, 3, NULL, 'الرحمن الرحيم'),
    (4, 4, 4, NULL, 'مالك يوم الدين'),
    (5, 5, 5, NULL, 'إياك نعبد وإياك نستعين'),
    (6, 6, 6, NULL, 'اهدنا الصراط المستقيم'),
    (7, 7, 7, NULL, 'صراط الذين أنعمت عليهم غير المغضوب عليهم ولا الضالين'),
    (6222, 6222, 6222, NULL, 'قل هو الله أحد'),
    (6223, 6223, 6223, NULL, 'الله الصمد'),
    (6224, 6224, 6224, NULL, 'لم يلد ولم يولد'),
    (6225, 6225, 6225, NULL, 'ولم يكن له كفوا أحد'),
    (6226, 6226, 6226, NULL, 'قل أعوذ برب الفلق'),
    (6227, 6227, 6227, NULL, 'من شر ما خلق'),
    (6228, 6228, 6228, NULL, 'ومن شر غاسق إذا وقب'),
    (6229, 6229, 6229, NULL, 'ومن شر النفاثات في العقد'),
    (6230, 6230, 6230, NULL, 'ومن شر حاسد إذا حسد'),
    (6231, 6231, 6231, NULL, 'قل أعوذ برب الناس'),
    (6232, 6232, 6232, NULL, 'ملك الناس'),
    (6233, 6233, 6233, NULL, 'إله الناس'),
    (6234, 6234, 6234, NULL, 'من شر الوسواس الخناس'),
    (6235, 6235, 6235, NULL, 'الذي يوسوس في صدور الناس'),
    (6236, 6236, 6236, NULL, 'من الجنة والناس');

COMMIT;
