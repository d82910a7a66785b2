-- Made-up stations for the stand-in's radio.db: FM around Portland, Seattle and Eugene, AM around
-- Portland and Seattle. Power (erp) is in kW.
CREATE TABLE station (facility_id INTEGER PRIMARY KEY, callsign TEXT, number REAL, genre TEXT, homepage TEXT);
CREATE TABLE antenna (facility_id INTEGER, lat REAL, lon REAL, erp REAL);
CREATE TABLE am_station (facility_id INTEGER PRIMARY KEY, callsign TEXT, number REAL, genre TEXT, homepage TEXT);
CREATE TABLE am_antenna (facility_id INTEGER, lat REAL, lon REAL, erp REAL);

INSERT INTO station VALUES
	(101, 'KQPR', 90.7, 'Public Radio (NPR)', 'http://www.kqpr.example'),
	(102, 'KQNT', 98.3, 'News/Talk', 'http://www.kqnt.example'),
	(103, 'KQSP', 95.5, 'Sports', 'http://www.kqsp.example'),
	(104, 'KQHT', 101.1, 'Top 40', 'http://www.kqht.example'),
	(105, 'KQRK', 105.9, 'Classic Rock', 'http://www.kqrk.example'),
	(106, 'KQCY', 99.5, 'Country', 'http://www.kqcy.example'),
	(107, 'KQJZ', 89.1, 'Jazz', 'http://www.kqjz.example'),
	(108, 'KQCH', 104.1, 'Christian', 'http://www.kqch.example'),
	(201, 'KSRK', 99.9, 'Rock', 'http://www.ksrk.example'),
	(202, 'KSNP', 94.9, 'Public Radio (NPR)', 'http://www.ksnp.example'),
	(203, 'KSCY', 100.7, 'Country', 'http://www.kscy.example'),
	(301, 'KEJZ', 89.7, 'Jazz', 'http://www.kejz.example'),
	(302, 'KEAC', 97.9, 'Adult Contemporary', 'http://www.keac.example');
INSERT INTO antenna VALUES
	(101, 45.5160, -122.7450, 75),
	(101, 45.3000, -122.5000, 10),
	(102, 45.4900, -122.7000, 5),
	(103, 45.6000, -122.5500, 20),
	(104, 45.4500, -122.9000, 30),
	(105, 45.7000, -122.8000, 15),
	(106, 45.1000, -122.4000, 35),
	(107, 45.8500, -122.9500, 2),
	(107, 45.2500, -122.3000, 3),
	(108, 45.3000, -122.9700, 0.5),
	(201, 47.6200, -122.3500, 80),
	(202, 47.5500, -122.3000, 60),
	(202, 47.3000, -122.2000, 10),
	(203, 47.4000, -122.6000, 25),
	(301, 44.0500, -123.1000, 40),
	(302, 44.1000, -123.0500, 30);

INSERT INTO am_station VALUES
	(401, 'KQAM', 1190, 'News', 'http://www.kqam.example'),
	(402, 'KQSA', 620, 'Sports', 'http://www.kqsa.example'),
	(403, 'KSAM', 710, 'Talk', 'http://www.ksam.example');
INSERT INTO am_antenna VALUES
	(401, 45.4800, -122.6000, 50),
	(402, 45.4000, -122.7500, 5),
	(402, 45.6500, -122.5500, 5),
	(403, 47.5000, -122.4000, 50);
