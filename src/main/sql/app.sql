-- The app's shipped database. The build turns this text into assets/databases/app.db with the
-- sqlite3 CLI; SQLiteAssetHelper copies that file on first use.
-- Conventions the code relies on:
--   * favorite / opened are the text '0' or '1' (the code compares and writes them as text).
--   * lessons.released is 'yyyy-MM-dd': "released DESC" sorts it as text and MainActivity parses it
--     with that pattern. Shipped lessons are all before 2018-03-24, the first DATE_SYNC threshold,
--     so lessons pulled from the server come out on top.
--   * MostPhrases.audio / MostWords.audio hold the standard Base64 (no line breaks) of the UTF-8
--     audio URL; DatabaseIO.decodeBase64 turns them back into the URL.
--   * Audio URLs end in distinct file names, since FileUtils keys saved files by the last segment.

-- Same as DatabaseIO's version, so SQLiteAssetHelper opens the copy without upgrade scripts.
PRAGMA user_version = 25;

BEGIN TRANSACTION;

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS lessons;
DROP TABLE IF EXISTS MostCategories;
DROP TABLE IF EXISTS MostPhrases;
DROP TABLE IF EXISTS MostWords;
DROP TABLE IF EXISTS TopicIdioms;
DROP TABLE IF EXISTS Topics;
DROP TABLE IF EXISTS TopicPhrases;
DROP TABLE IF EXISTS Idioms;
DROP TABLE IF EXISTS IVerbsFull;
DROP TABLE IF EXISTS Proverbs;
DROP TABLE IF EXISTS Slangs;
DROP TABLE IF EXISTS PhrasalVerb;
DROP TABLE IF EXISTS Sat;
DROP TABLE IF EXISTS gre;
DROP TABLE IF EXISTS gmat;
DROP TABLE IF EXISTS Tenses;
DROP TABLE IF EXISTS grammars;
DROP TABLE IF EXISTS gramuse;
DROP TABLE IF EXISTS vocabs;
DROP TABLE IF EXISTS apps;
DROP TABLE IF EXISTS ownword;
DROP TABLE IF EXISTS pronun;
DROP TABLE IF EXISTS pronun_detail;

-- Android writes the locale here when it opens the file; shipping it avoids that first write.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Lessons (tab 0, series lists 1-17, reader). insertLesson sets only title, content, category,
-- audio and released, so favorite and opened need their defaults.
CREATE TABLE lessons (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT NOT NULL,
    content TEXT NOT NULL DEFAULT '',
    category TEXT NOT NULL,
    audio TEXT NOT NULL DEFAULT '',
    released TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0',
    opened TEXT NOT NULL DEFAULT '0'
);
INSERT INTO lessons (id, title, content, category, audio, released) VALUES
(1, 'The Lucky Coin', '<h3>The Lucky Coin</h3><p>Tom finds an old coin on the way to work. All day, good things happen to him. Is the coin really lucky?</p><p><b>Words:</b> lucky, coin, chance</p>', 'Drama', 'http://127.0.0.1:8080/audio/drama1.mp3', '2018-01-12'),
(2, 'A Secret in the Garden', '<h3>A Secret in the Garden</h3><p>Anna hears a noise behind the garden wall. She decides to find out what her neighbour is hiding.</p><p><b>Words:</b> secret, hide, wall</p>', 'Drama', 'http://127.0.0.1:8080/audio/drama2.mp3', '2018-02-09'),
(3, 'The Angry Neighbour', '<h3>The Angry Neighbour</h3><p>Mr Green is angry about the loud music next door. Can the two families become friends?</p><p><b>Words:</b> angry, loud, apologise</p>', 'Drama', 'http://127.0.0.1:8080/audio/drama3.mp3', '2018-03-02'),
(4, 'Success at Last', '<h3>Success at Last</h3><p>After many tries, Sara finally passes her driving test. Her family is proud of her.</p><p><b>Words:</b> success, proud, try</p>', 'Drama', 'http://127.0.0.1:8080/audio/drama4.mp3', '2018-03-16'),
(5, 'Cities Plant More Trees', '<h3>Cities Plant More Trees</h3><p>Today we look at headlines about cities that plant trees to keep streets cool in summer.</p><p><b>Words:</b> green light, branch out</p>', 'NewsReview', 'http://127.0.0.1:8080/audio/newsreview1.mp3', '2018-03-09'),
(6, 'Trains Run Late Again', '<h3>Trains Run Late Again</h3><p>Passengers are unhappy because trains are late again. We explain the words in the news.</p><p><b>Words:</b> delay, fed up</p>', 'NewsReview', 'http://127.0.0.1:8080/audio/newsreview2.mp3', '2018-03-23'),
(7, 'Why Do We Sleep?', '<h3>Why Do We Sleep?</h3><p>Two presenters talk about sleep and why our bodies need it every night.</p><p><b>Words:</b> nap, yawn, rest</p>', '6MinuteEnglish', 'http://127.0.0.1:8080/audio/sixminute1.mp3', '2018-02-22'),
(8, 'The Joy of Walking', '<h3>The Joy of Walking</h3><p>Walking is good for the body and the mind. We learn words about taking a walk.</p><p><b>Words:</b> stroll, hike, pace</p>', '6MinuteEnglish', 'http://127.0.0.1:8080/audio/sixminute2.mp3', '2018-03-08'),
(9, 'Bells and Whistles', '<h3>Bells and Whistles</h3><p>If something has bells and whistles, it has many extra features.</p><p><i>My new phone has all the bells and whistles.</i></p>', 'TheEnglishWeSpeak', 'http://127.0.0.1:8080/audio/wespeak1.mp3', '2018-03-19'),
(10, 'Robots in the Kitchen', '<h3>Robots in the Kitchen</h3><p>A cafe now uses a robot to make burgers. Learn the words from this news story.</p><p><b>Words:</b> robot, chef, replace</p>', 'Lingohack', 'http://127.0.0.1:8080/audio/lingohack1.mp3', '2018-03-14');

-- Categories shared by "Phrases by Categories" (18) and "Words by Categories" (20); their ids are
-- the catID of MostPhrases and MostWords rows. catID 99 is the plain "most common" list (17, 19).
CREATE TABLE MostCategories (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL
);
INSERT INTO MostCategories (id, title) VALUES
(1, 'Greetings'),
(2, 'Food and Drink'),
(3, 'Travel');

CREATE TABLE MostPhrases (
    id INTEGER PRIMARY KEY,
    phrase TEXT NOT NULL,
    audio TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0',
    catID INTEGER NOT NULL
);
INSERT INTO MostPhrases (id, phrase, audio, catID) VALUES
(1, 'How are you?', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTEubXAz', 99),
(2, 'Thank you very much.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTIubXAz', 99),
(3, 'See you later.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTMubXAz', 99),
(4, 'Excuse me.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTQubXAz', 99),
(5, 'Good morning.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTUubXAz', 1),
(6, 'Nice to meet you.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTYubXAz', 1),
(7, 'I am hungry.', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTcubXAz', 2),
(8, 'Could I see the menu, please?', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTgubXAz', 2),
(9, 'Where is the station?', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTkubXAz', 3),
(10, 'How much is a ticket?', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3BocmFzZTEwLm1wMw==', 3);

CREATE TABLE MostWords (
    id INTEGER PRIMARY KEY,
    word TEXT NOT NULL,
    audio TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0',
    catID INTEGER NOT NULL
);
INSERT INTO MostWords (id, word, audio, catID) VALUES
(1, 'time', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQxLm1wMw==', 99),
(2, 'people', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQyLm1wMw==', 99),
(3, 'water', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQzLm1wMw==', 99),
(4, 'friend', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ0Lm1wMw==', 99),
(5, 'hello', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ1Lm1wMw==', 1),
(6, 'goodbye', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ2Lm1wMw==', 1),
(7, 'bread', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ3Lm1wMw==', 2),
(8, 'apple', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ4Lm1wMw==', 2),
(9, 'train', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQ5Lm1wMw==', 3),
(10, 'ticket', 'aHR0cDovLzEyNy4wLjAuMTo4MDgwL2F1ZGlvL3dvcmQxMC5tcDM=', 3);

-- Idioms by category (23): the list groups by name, a name's rows are its idioms. "^^^" in an
-- example is shown as a space.
CREATE TABLE TopicIdioms (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    name TEXT NOT NULL,
    "desc" TEXT NOT NULL,
    example TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO TopicIdioms (id, title, name, "desc", example) VALUES
(1, 'let the cat out of the bag', 'Animals', 'to tell a secret by mistake', 'She let the cat out of the bag about the party.'),
(2, 'hold your horses', 'Animals', 'wait a moment; do not hurry', 'Hold your horses!^^^We are not ready yet.'),
(3, 'cost an arm and a leg', 'Money', 'to be very expensive', 'That new car cost an arm and a leg.'),
(4, 'money does not grow on trees', 'Money', 'money is not easy to get, so spend it carefully', 'Turn off the lights. Money does not grow on trees.'),
(5, 'under the weather', 'Weather', 'feeling a little ill', 'I am staying at home because I feel under the weather.'),
(6, 'a storm in a teacup', 'Weather', 'a lot of worry about something small', 'Their argument was just a storm in a teacup.');

-- Useful expressions (24): Topics are the list, TopicPhrases (by TopicId) the rows of a topic.
CREATE TABLE Topics (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    "desc" TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO Topics (id, title, "desc") VALUES
(1, 'At the airport', 'Useful expressions for checking in and boarding a plane.'),
(2, 'At a restaurant', 'Useful expressions for ordering food and paying the bill.'),
(3, 'Making friends', 'Useful expressions for meeting new people.');

CREATE TABLE TopicPhrases (
    id INTEGER PRIMARY KEY,
    TopicId INTEGER NOT NULL,
    sentence TEXT NOT NULL,
    explaination TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO TopicPhrases (id, TopicId, sentence, explaination) VALUES
(1, 1, 'Where is the check-in desk?', 'Ask this when you arrive at the airport.'),
(2, 1, 'Can I have a window seat, please?', 'Ask for a seat next to the window.'),
(3, 2, 'A table for two, please.', 'Say this when you arrive at a restaurant.'),
(4, 2, 'Could we have the bill, please?', 'Ask to pay at the end of the meal.'),
(5, 3, 'Where are you from?', 'A friendly question to start a conversation.'),
(6, 3, 'What do you do in your free time?', 'Ask about hobbies.');

-- Idioms (22). The quiz draws 10 questions by default, so there are more than 10 rows.
-- "**newline**" in desc is shown as a line break.
CREATE TABLE Idioms (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    "desc" TEXT NOT NULL,
    example TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO Idioms (id, title, "desc", example) VALUES
(1, 'break the ice', 'to make people feel relaxed at the start of a meeting', 'A short joke helped to break the ice.'),
(2, 'a piece of cake', 'something very easy to do', 'The test was a piece of cake.'),
(3, 'hit the books', 'to study hard', 'I have an exam tomorrow, so I must hit the books tonight.'),
(4, 'once in a blue moon', 'very rarely', 'We eat out once in a blue moon.'),
(5, 'call it a day', 'to stop working for the day', 'We are tired, so let us call it a day.'),
(6, 'on the ball', 'quick to understand and act', 'Our new manager is really on the ball.'),
(7, 'cut corners', 'to do something badly to save time or money', 'Do not cut corners when you build a house.'),
(8, 'get out of hand', 'to become hard to control', 'The party got out of hand after midnight.'),
(9, 'hang in there', 'do not give up', 'Hang in there, the exam is nearly over.'),
(10, 'miss the boat', 'to lose a chance by being too slow', 'I waited too long to buy a ticket and missed the boat.'),
(11, 'the last straw', 'the last problem in a series that makes you lose patience', 'The broken printer was the last straw.'),
(12, 'see eye to eye', 'to agree with someone', 'My brother and I rarely see eye to eye.'),
(13, 'spill the beans', 'to tell people a secret', 'Who spilled the beans about the birthday present?'),
(14, 'pull someone''s leg', 'to joke with someone by telling them something untrue', 'Do not worry, I am only pulling your leg.'),
(15, 'in hot water', 'in trouble', 'He is in hot water with his boss for being late.'),
(16, 'keep an eye on', 'to watch someone or something carefully', 'Please keep an eye on my bag for a minute.'),
(17, 'a blessing in disguise', 'something good that first seemed bad', 'Losing that job was a blessing in disguise.'),
(18, 'beat around the bush', 'to avoid saying something directly', 'Stop beating around the bush and tell me the news.'),
(19, 'better late than never', 'it is better to do something late than not at all', 'You finished the course at last? Better late than never.'),
(20, 'get the ball rolling', 'to start something**newline**often a meeting or a project', 'Let us get the ball rolling with a short talk.'),
(21, 'by the skin of your teeth', 'only just; very narrowly', 'She caught the last bus by the skin of her teeth.'),
(22, 'go the extra mile', 'to do more than people expect', 'Our teacher always goes the extra mile for us.');

-- Irregular verbs (25). "<br>" in definition is shown as a line break.
CREATE TABLE IVerbsFull (
    id INTEGER PRIMARY KEY,
    baseform TEXT NOT NULL,
    pastsimple TEXT NOT NULL,
    pastpart TEXT NOT NULL,
    person3rd TEXT NOT NULL,
    gerund TEXT NOT NULL,
    definition TEXT NOT NULL
);
INSERT INTO IVerbsFull (id, baseform, pastsimple, pastpart, person3rd, gerund, definition) VALUES
(1, 'begin', 'began', 'begun', 'begins', 'beginning', 'to start'),
(2, 'go', 'went', 'gone', 'goes', 'going', 'to move from one place to another<br>to leave'),
(3, 'take', 'took', 'taken', 'takes', 'taking', 'to carry something with you'),
(4, 'write', 'wrote', 'written', 'writes', 'writing', 'to make letters or words on paper or a screen'),
(5, 'speak', 'spoke', 'spoken', 'speaks', 'speaking', 'to say words; to talk'),
(6, 'eat', 'ate', 'eaten', 'eats', 'eating', 'to put food in your mouth and swallow it');

-- Proverbs (26).
CREATE TABLE Proverbs (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    "desc" TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO Proverbs (id, title, "desc") VALUES
(1, 'Practice makes perfect.', 'If you do something often, you become very good at it.'),
(2, 'Actions speak louder than words.', 'What you do matters more than what you say.'),
(3, 'The early bird catches the worm.', 'People who start early have the best chance of success.'),
(4, 'Do not judge a book by its cover.', 'Do not decide about something only from how it looks.'),
(5, 'Every cloud has a silver lining.', 'Something good can come from a bad situation.'),
(6, 'Two heads are better than one.', 'Two people working together can solve a problem more easily.');

-- American slang (27).
CREATE TABLE Slangs (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    definition TEXT NOT NULL,
    example TEXT NOT NULL
);
INSERT INTO Slangs (id, title, definition, example) VALUES
(1, 'awesome', 'very good; great', 'The concert was awesome!'),
(2, 'chill out', 'to relax and calm down', 'Chill out, we have plenty of time.'),
(3, 'hang out', 'to spend time with friends', 'We usually hang out at the park on Sundays.'),
(4, 'broke', 'having no money', 'I cannot come to the cinema, I am broke.'),
(5, 'buck', 'a dollar', 'This sandwich costs five bucks.'),
(6, 'couch potato', 'a person who watches a lot of television and does not exercise', 'Do not be a couch potato, go for a walk!');

-- Phrasal verbs (28).
CREATE TABLE PhrasalVerb (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    definition TEXT NOT NULL,
    example TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO PhrasalVerb (id, title, definition, example) VALUES
(1, 'give up', 'to stop trying', 'Do not give up, you can do it.'),
(2, 'look after', 'to take care of someone or something', 'Can you look after my cat this weekend?'),
(3, 'turn down', 'to say no to an offer', 'She turned down the job because it was too far away.'),
(4, 'find out', 'to learn a fact', 'I found out that the shop opens at nine.'),
(5, 'run out of', 'to have none left', 'We have run out of milk.'),
(6, 'set off', 'to start a journey', 'We set off early in the morning.');

-- SAT words (29).
CREATE TABLE Sat (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    definition TEXT NOT NULL,
    example TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO Sat (id, title, definition, example) VALUES
(1, 'abundant', 'existing in large amounts', 'The region has abundant water.'),
(2, 'brief', 'lasting a short time', 'He gave a brief talk before lunch.'),
(3, 'candid', 'honest and direct', 'Thank you for your candid answer.'),
(4, 'diligent', 'working hard and carefully', 'She is a diligent student.'),
(5, 'eager', 'wanting very much to do something', 'The children were eager to start the game.'),
(6, 'fragile', 'easily broken', 'Be careful, the glass is fragile.');

-- GRE words (30): the example is in "sentence".
CREATE TABLE gre (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    definition TEXT NOT NULL,
    sentence TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO gre (id, title, definition, sentence) VALUES
(1, 'ambiguous', 'having more than one possible meaning', 'The last line of the letter was ambiguous.'),
(2, 'benevolent', 'kind and helpful', 'A benevolent neighbour fixed our fence.'),
(3, 'concise', 'short and clear', 'Please write a concise report.'),
(4, 'diverse', 'very different from each other', 'The city has a diverse population.'),
(5, 'elated', 'very happy and excited', 'She was elated when she heard the news.'),
(6, 'frugal', 'careful not to spend much money', 'They live a frugal life in the country.');

-- GMAT words (31): only a meaning.
CREATE TABLE gmat (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    meaning TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO gmat (id, title, meaning) VALUES
(1, 'allocate', 'to give a part of something to someone for a purpose'),
(2, 'decline', 'to become less; to go down'),
(3, 'feasible', 'possible and likely to work'),
(4, 'incentive', 'something that makes people want to do something'),
(5, 'revenue', 'money that a company receives'),
(6, 'tentative', 'not certain or fixed');

-- Grammar pages: Tenses (32) and gramuse (34) list id/title, grammars (33) id/name (read as HTML).
-- getContentWithId shows "content".
CREATE TABLE Tenses (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    content TEXT NOT NULL
);
INSERT INTO Tenses (id, title, content) VALUES
(1, 'Present Simple', '<h3>Present Simple</h3><p>We use the present simple for habits and facts.</p><ul><li>I <b>walk</b> to school every day.</li><li>Water <b>boils</b> at 100 degrees.</li></ul>'),
(2, 'Present Continuous', '<h3>Present Continuous</h3><p>We use the present continuous for actions happening now.</p><ul><li>She <b>is reading</b> a book.</li><li>They <b>are playing</b> football.</li></ul>'),
(3, 'Past Simple', '<h3>Past Simple</h3><p>We use the past simple for finished actions in the past.</p><ul><li>I <b>visited</b> my aunt yesterday.</li><li>We <b>went</b> to the beach last summer.</li></ul>'),
(4, 'Future with will', '<h3>Future with will</h3><p>We use <i>will</i> for decisions made now and for predictions.</p><ul><li>I <b>will help</b> you.</li><li>It <b>will rain</b> tomorrow.</li></ul>');

CREATE TABLE grammars (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    content TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO grammars (id, name, content) VALUES
(1, 'Articles: <b>a</b>, <b>an</b> and <b>the</b>', '<h3>Articles</h3><p>Use <b>a</b> before a consonant sound and <b>an</b> before a vowel sound: <i>a cat, an apple</i>.</p><p>Use <b>the</b> when the listener knows which thing you mean: <i>the sun</i>.</p>'),
(2, 'Plural nouns', '<h3>Plural nouns</h3><p>Most nouns add <b>-s</b>: <i>book, books</i>. Nouns ending in -s, -sh, -ch or -x add <b>-es</b>: <i>box, boxes</i>.</p>'),
(3, 'Comparative adjectives', '<h3>Comparative adjectives</h3><p>Short adjectives add <b>-er</b>: <i>tall, taller</i>. Long adjectives use <b>more</b>: <i>more beautiful</i>.</p>'),
(4, 'Question words', '<h3>Question words</h3><p><b>Who</b> asks about people, <b>where</b> about places, <b>when</b> about time and <b>why</b> about reasons.</p>');

CREATE TABLE gramuse (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    content TEXT NOT NULL
);
INSERT INTO gramuse (id, title, content) VALUES
(1, 'Can and could', '<h3>Can and could</h3><p>Use <b>can</b> for ability now: <i>I can swim.</i> Use <b>could</b> for ability in the past: <i>I could read when I was four.</i></p>'),
(2, 'Some and any', '<h3>Some and any</h3><p>Use <b>some</b> in positive sentences: <i>I have some bread.</i> Use <b>any</b> in questions and negatives: <i>Do you have any milk?</i></p>'),
(3, 'Much and many', '<h3>Much and many</h3><p>Use <b>many</b> with countable nouns: <i>many books</i>. Use <b>much</b> with uncountable nouns: <i>much time</i>.</p>');

-- 3000 Words (35): meaning is an HTML page; its first <p> is the definition the quiz uses as clue.
CREATE TABLE vocabs (
    id INTEGER PRIMARY KEY,
    word TEXT NOT NULL,
    meaning TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO vocabs (id, word, meaning) VALUES
(1, 'ability', '<p>Definition: the power or skill to do something</p><p>Example: She has the ability to learn languages quickly.</p>'),
(2, 'borrow', '<p>Definition: to take something that you will give back later</p><p>Example: Can I borrow your pen?</p>'),
(3, 'careful', '<p>Definition: giving attention so that you do not make mistakes or get hurt</p><p>Example: Be careful when you cross the road.</p>'),
(4, 'decide', '<p>Definition: to choose something after thinking about it</p><p>Example: We decided to stay at home.</p>'),
(5, 'early', '<p>Definition: before the usual or expected time</p><p>Example: I got up early this morning.</p>'),
(6, 'famous', '<p>Definition: known by many people</p><p>Example: He is a famous singer.</p>');

-- Apps for the promotion dialog. getApp reads SELECT * by position: 0 id, 1 title, 2 image (a
-- drawable name), 3 unused, 4 audio (the package name), 5 desc; favorite '1' marks one as shown.
CREATE TABLE apps (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    image TEXT NOT NULL,
    content TEXT NOT NULL DEFAULT '',
    audio TEXT NOT NULL,
    "desc" TEXT NOT NULL,
    favorite TEXT NOT NULL DEFAULT '0'
);
INSERT INTO apps (id, title, image, audio, "desc") VALUES
(1, 'Spotlight English', 'ic_spotlight', 'com.example.spotlightenglish', 'Learn English listening with short daily programmes.'),
(2, 'English Practice Listening', 'ic_practice', 'com.example.practicelistening', 'Practise listening with a new lesson every day.'),
(3, 'VOA Learning English', 'ic_voa', 'com.example.voalearning', 'Learn English with vocabulary, listening and news stories.');

-- The learner's own words (99). Ships empty: an empty list must be reachable.
CREATE TABLE ownword (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT NOT NULL,
    definition TEXT NOT NULL DEFAULT '',
    favorite TEXT NOT NULL DEFAULT '0'
);

-- Pronunciation: pronun rows are words grouped into sections by category (sections are ordered by
-- id, so each section's ids are contiguous); audio '' means the word has no sound.
-- pronun_detail rows are a word's examples, catID = pronun.id.
CREATE TABLE pronun (
    id INTEGER PRIMARY KEY,
    category TEXT NOT NULL,
    title TEXT NOT NULL,
    audio TEXT NOT NULL DEFAULT '',
    image TEXT NOT NULL DEFAULT '',
    content TEXT NOT NULL DEFAULT '',
    "desc" TEXT NOT NULL DEFAULT '',
    video TEXT NOT NULL DEFAULT ''
);
INSERT INTO pronun (id, category, title, audio, content, "desc") VALUES
(1, 'Short and long vowels', 'ship', 'http://127.0.0.1:8080/audio/pron_ship.mp3', '/ʃɪp/', 'short i sound'),
(2, 'Short and long vowels', 'sheep', 'http://127.0.0.1:8080/audio/pron_sheep.mp3', '/ʃiːp/', 'long ee sound'),
(3, 'Short and long vowels', 'full', '', '/fʊl/', 'short u sound'),
(4, 'Consonant sounds', 'think', 'http://127.0.0.1:8080/audio/pron_think.mp3', '/θɪŋk/', 'th without voice'),
(5, 'Consonant sounds', 'this', 'http://127.0.0.1:8080/audio/pron_this.mp3', '/ðɪs/', 'th with voice'),
(6, 'Consonant sounds', 'very', 'http://127.0.0.1:8080/audio/pron_very.mp3', '/ˈveri/', 'v sound');

CREATE TABLE pronun_detail (
    id INTEGER PRIMARY KEY,
    catID INTEGER NOT NULL,
    content TEXT NOT NULL,
    audio TEXT NOT NULL DEFAULT ''
);
INSERT INTO pronun_detail (id, catID, content, audio) VALUES
(1, 1, 'The <b>ship</b> left the port at noon.', 'http://127.0.0.1:8080/audio/pd_ship1.mp3'),
(2, 1, 'A big <b>ship</b> is on the sea.', 'http://127.0.0.1:8080/audio/pd_ship2.mp3'),
(3, 2, 'The <b>sheep</b> are in the field.', 'http://127.0.0.1:8080/audio/pd_sheep1.mp3'),
(4, 2, 'One <b>sheep</b>, two <b>sheep</b>.', 'http://127.0.0.1:8080/audio/pd_sheep2.mp3'),
(5, 3, 'The glass is <b>full</b> of water.', 'http://127.0.0.1:8080/audio/pd_full1.mp3'),
(6, 4, 'I <b>think</b> it will rain.', 'http://127.0.0.1:8080/audio/pd_think1.mp3'),
(7, 4, '<b>Think</b> before you speak.', 'http://127.0.0.1:8080/audio/pd_think2.mp3'),
(8, 5, '<b>This</b> is my brother.', 'http://127.0.0.1:8080/audio/pd_this1.mp3'),
(9, 6, 'It is <b>very</b> cold today.', 'http://127.0.0.1:8080/audio/pd_very1.mp3'),
(10, 6, 'Thank you <b>very</b> much.', 'http://127.0.0.1:8080/audio/pd_very2.mp3');

COMMIT;
