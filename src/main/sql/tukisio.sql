-- 月齢・潮汐データベース (assets/tukisio.sqlite.zip の中身).
-- Built by sqlite3 at build time. The tide times are computed from the mean moon, not taken from
-- official tide tables. All times are Japan time (UTC+9).
PRAGMA user_version = 7;

CREATE TABLE Geturei (
	_id INTEGER PRIMARY KEY,
	Ymd TEXT NOT NULL UNIQUE,
	Geturei TEXT,
	GetureiImg INTEGER,
	Jikoku TEXT,
	Gensho TEXT,
	Biko TEXT,
	Sio TEXT
);

CREATE TABLE Choseki (
	_id INTEGER PRIMARY KEY,
	PointCode TEXT NOT NULL,
	Ymd TEXT NOT NULL,
	ManTime1 TEXT, ManTime2 TEXT, ManTime3 TEXT, ManTime4 TEXT,
	KanTime1 TEXT, KanTime2 TEXT, KanTime3 TEXT, KanTime4 TEXT
);
CREATE UNIQUE INDEX ix_choseki ON Choseki (PointCode, Ymd);

CREATE TABLE PointInfo (
	Year TEXT NOT NULL,
	No INTEGER NOT NULL,
	Area TEXT NOT NULL,
	PointCode TEXT NOT NULL,
	PointName TEXT NOT NULL
);

CREATE VIEW v_geturei AS
	SELECT _id, Ymd, Geturei, Jikoku, Gensho, Biko, Sio, GetureiImg FROM Geturei;

CREATE VIEW v_tukisio AS
	SELECT c._id, c.PointCode, g.Ymd, g.Geturei, g.Jikoku, g.Gensho, g.Biko, g.Sio, g.GetureiImg,
		c.ManTime1, c.ManTime2, c.ManTime3, c.ManTime4, c.KanTime1, c.KanTime2, c.KanTime3, c.KanTime4
	FROM Choseki c JOIN Geturei g ON g.Ymd = c.Ymd;

-- 地点: Area follows area_spinner_data (01 北海道 ... 09 沖縄); Kankaku is the point's own
-- interval in minutes between the moon's passage and high water.
CREATE TEMP TABLE Chiten (No INTEGER, Area TEXT, PointCode TEXT, PointName TEXT, Kankaku INTEGER);
INSERT INTO Chiten VALUES
	(1, '01', 'HK', '函館', 270),
	(2, '02', 'SD', '仙台', 300),
	(3, '03', 'TK', '東京', 330),
	(4, '03', 'YK', '横浜', 320),
	(5, '04', 'NG', '名古屋', 340),
	(6, '05', 'OS', '大阪', 360),
	(7, '06', 'HS', '広島', 420),
	(8, '07', 'KC', '高知', 300),
	(9, '08', 'FK', '博多', 390),
	(10, '09', 'NH', '那覇', 280);

INSERT INTO PointInfo (Year, No, Area, PointCode, PointName)
	WITH RECURSIVE y(Year) AS (SELECT 2014 UNION ALL SELECT Year + 1 FROM y WHERE Year < 2030)
	SELECT y.Year, c.No, c.Area, c.PointCode, c.PointName FROM y, Chiten c ORDER BY y.Year, c.No;

-- 日: jd labels the day (its 00:00 as a Julian day); the moon age is taken at 12:00 JST, jd + 0.125.
CREATE TEMP TABLE Hi AS
	WITH RECURSIVE d(jd) AS (
		SELECT julianday('2014-12-01') UNION ALL SELECT jd + 1 FROM d WHERE jd < julianday('2030-12-31'))
	SELECT strftime('%Y%m%d', jd) Ymd,
		(jd + 0.125 - 2451550.09766) - 29.530588861 * floor((jd + 0.125 - 2451550.09766) / 29.530588861) Age
	FROM d;

-- 月相: k whole for 新月, +0.25 上弦, +0.5 満月, +0.75 下弦, with the two largest periodic terms
-- (Meeus, Astronomical Algorithms, ch. 49); jst is the instant as a Julian day shifted to JST.
CREATE TEMP TABLE Soi AS
	WITH RECURSIVE k(n) AS (SELECT 183.0 UNION ALL SELECT n + 0.25 FROM k WHERE n < 385)
	SELECT strftime('%Y%m%d', jst) Ymd,
		cast(strftime('%H', jst) AS INTEGER) || strftime(':%M', jst) Jikoku,
		CASE n - floor(n) WHEN 0 THEN '新月' WHEN 0.25 THEN '上弦' WHEN 0.5 THEN '満月' ELSE '下弦' END Gensho
	FROM (SELECT n, 2451550.09766 + 29.530588861 * n + 0.375
		+ CASE WHEN n - floor(n) IN (0, 0.5)
			THEN -0.40720 * sin(radians(201.5643 + 385.81693528 * n)) + 0.17241 * sin(radians(2.5534 + 29.10535670 * n))
			ELSE -0.62801 * sin(radians(201.5643 + 385.81693528 * n)) + 0.17172 * sin(radians(2.5534 + 29.10535670 * n))
		END jst FROM k);

-- 潮名 by GetureiImg 0..29: 大潮, 中潮, 小潮, 長潮, 若潮.
INSERT INTO Geturei (Ymd, Geturei, GetureiImg, Jikoku, Gensho, Biko, Sio)
	SELECT h.Ymd, printf('%.1f', floor(h.Age * 10) / 10), cast(h.Age AS INTEGER), s.Jikoku, s.Gensho,
		CASE WHEN h.Ymd IN ('20150404', '20260303') THEN '皆既月食' END,
		substr('大大大中中中中小小小長若中中大大大大中中中中小小小長若中中大', cast(h.Age AS INTEGER) + 1, 1) || '潮'
	FROM Hi h LEFT JOIN Soi s ON s.Ymd = h.Ymd ORDER BY h.Ymd;

-- 満潮 at the moon's mean passage (12:00 + age * 1490 / 29.530588861 min) plus the point's
-- interval and every 12 h 25 min after; 干潮 6 h 12 min after each. Kind 0 満潮, 1 干潮.
CREATE TEMP TABLE Siojikan AS
	SELECT PointCode, Ymd, Kind, printf('%02d%02d', t / 60, t % 60) HHMM,
		row_number() OVER (PARTITION BY PointCode, Ymd, Kind ORDER BY t) Jun
	FROM (
		WITH RECURSIVE n(i) AS (SELECT -4 UNION ALL SELECT i + 1 FROM n WHERE i < 1)
		SELECT c.PointCode, h.Ymd, k.Kind,
			cast(floor(720 + h.Age * 1490 / 29.530588861 + c.Kankaku + k.Kind * 372 + n.i * 745) AS INTEGER) t
		FROM Hi h, Chiten c, (SELECT 0 Kind UNION ALL SELECT 1 Kind) k, n)
	WHERE t >= 0 AND t < 1440;

INSERT INTO Choseki (PointCode, Ymd, ManTime1, ManTime2, ManTime3, ManTime4, KanTime1, KanTime2, KanTime3, KanTime4)
	SELECT PointCode, Ymd,
		max(CASE WHEN Kind = 0 AND Jun = 1 THEN HHMM END), max(CASE WHEN Kind = 0 AND Jun = 2 THEN HHMM END),
		max(CASE WHEN Kind = 0 AND Jun = 3 THEN HHMM END), max(CASE WHEN Kind = 0 AND Jun = 4 THEN HHMM END),
		max(CASE WHEN Kind = 1 AND Jun = 1 THEN HHMM END), max(CASE WHEN Kind = 1 AND Jun = 2 THEN HHMM END),
		max(CASE WHEN Kind = 1 AND Jun = 3 THEN HHMM END), max(CASE WHEN Kind = 1 AND Jun = 4 THEN HHMM END)
	FROM Siojikan GROUP BY PointCode, Ymd ORDER BY PointCode, Ymd;
