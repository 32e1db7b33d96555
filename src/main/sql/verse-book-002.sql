-- verse-book-002.sql: verse book 2 (tafsir; the left book of the book panel, ContentBookPanel).
-- Not a bundled database: the code downloads each book (BookDbDownloadStep) to
-- <dataRoot>appData/content/verseBooks/002/book.dbx (ResourceLocator.getVerseBookFile).
-- ResourceLocator.formatString puts VerseContent in the file of the VerseBook passed as context.
-- One row per verse of the sample mushaf (verse ids 1..7, 6222..6236); short sample glosses.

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
    (1, 1, 1, NULL, '(بسم الله الرحمن الرحيم) أبتدئ باسم الله، ذي الرحمة الواسعة.'),
    (2, 2, 2, NULL, '(الحمد لله) الثناء كله لله (رب العالمين) مالك الخلق كلهم.'),
    (3, 3, 3, NULL, '(الرحمن الرحيم) ذي الرحمة لعباده.'),
    (4, 4, 4, NULL, '(مالك يوم الدين) يوم الجزاء والحساب.'),
    (5, 5, 5, NULL, '(إياك نعبد وإياك نستعين) نخصك بالعبادة والاستعانة.'),
    (6, 6, 6, NULL, '(اهدنا الصراط المستقيم) أرشدنا إلى الطريق الواضح.'),
    (7, 7, 7, NULL, '(صراط الذين أنعمت عليهم) بالهداية، غير طريق المغضوب عليهم ولا الضالين.'),
    (6222, 6222, 6222, NULL, '(قل هو الله أحد) واحد لا شريك له.'),
    (6223, 6223, 6223, NULL, '(الله الصمد) المقصود في الحوائج على الدوام.'),
    (6224, 6224, 6224, NULL, '(لم يلد ولم يولد) لا ولد له ولا والد.'),
    (6225, 6225, 6225, NULL, '(ولم يكن له كفوا أحد) لا مثيل له.'),
    (6226, 6226, 6226, NULL, '(قل أعوذ برب الفلق) أستجير برب الصبح.'),
    (6227, 6227, 6227, NULL, '(من شر ما خلق) من شر كل مخلوق.'),
    (6228, 6228, 6228, NULL, '(ومن شر غاسق إذا وقب) ومن شر الليل إذا أظلم.'),
    (6229, 6229, 6229, NULL, '(ومن شر النفاثات في العقد) السواحر.'),
    (6230, 6230, 6230, NULL, '(ومن شر حاسد إذا حسد) إذا أظهر حسده.'),
    (6231, 6231, 6231, NULL, '(قل أعوذ برب الناس) خالقهم ومربيهم.'),
    (6232, 6232, 6232, NULL, '(ملك الناس) مالكهم.'),
    (6233, 6233, 6233, NULL, '(إله الناس) معبودهم.'),
    (6234, 6234, 6234, NULL, '(من شر الوسواس الخناس) الشيطان الذي يتأخر عند ذكر الله.'),
    (6235, 6235, 6235, NULL, '(الذي يوسوس في صدور الناس) قلوبهم.'),
    (6236, 6236, 6236, NULL, '(من الجنة والناس) من الجن والإنس.');

COMMIT;
