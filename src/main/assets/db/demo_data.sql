-- Sample data of a month: a row every 15 minutes from 2014-04-07 to 2014-05-08 (UTC), in the
-- table of DataBase.DatabaseHelper.CREATE_COMMAND; energies are rising counters in kWh, powers are
-- in kW. %1 and %2 name the table: DataBase.createUnit(context, "demo_data",
-- new String[]{"RawData_demo", "RawData_demo"}) makes it in the app's database.
-- The asset Elios4You.zip, which "restore_db" imports, is this file run by sqlite3 into a database
-- named Elios4You, zipped. From src/main/assets:
--   sed 's/%[12]/RawData/' db/demo_data.sql | sqlite3 /tmp/Elios4You
--   touch -d 2014-05-09T00:00Z /tmp/Elios4You && (cd /tmp && zip -X Elios4You.zip Elios4You) && cp /tmp/Elios4You.zip .
CREATE TABLE %1 (
    [DateTime] INTEGER NOT NULL, [DateTimeText] varchar(16), [ProducedEnergy] REAL NOT NULL,
    [ProducedPower] REAL NOT NULL, [WithdrawnEnergyF1] REAL NOT NULL, [WithdrawnEnergyF2] REAL NOT NULL,
    [WithdrawnEnergyF3] REAL NOT NULL, [WithdrawnPower] REAL NOT NULL, [IntakedEnergy] REAL NOT NULL,
    [IntakedPower] REAL NOT NULL, [ConsumedEnergyF1] REAL NOT NULL, [ConsumedEnergyF2] REAL NOT NULL,
    [ConsumedEnergyF3] REAL NOT NULL, [ConsumedPower] REAL NOT NULL, [temp_ext] REAL NOT NULL,
    [temp_int] REAL NOT NULL, [temp_san] REAL NOT NULL, [consumed_plug_power] REAL NOT NULL,
    [consumed_aux_power] REAL NOT NULL, [consumed_pdc_power] REAL NOT NULL,
    [consumed_heat_power] REAL NOT NULL, [consumed_cool_power] REAL NOT NULL,
    [consumed_plug_energy] REAL NOT NULL, [consumed_aux_energy] REAL NOT NULL,
    [consumed_pdc_energy] REAL NOT NULL, [consumed_heat_energy] REAL NOT NULL,
    [consumed_cool_energy] REAL NOT NULL, [cop_eer] REAL NOT NULL, [smart_alarm] INTEGER NOT NULL,
    [dew_point] REAL NOT NULL, [Alarm1] INTEGER, [Alarm2] INTEGER, [Status] REAL NOT NULL
);
INSERT INTO %2
WITH RECURSIVE quarters(t) AS (
    SELECT 1396828800000
    UNION ALL
    SELECT t + 900000 FROM quarters WHERE t < 1399592700000
),
hours AS (
    SELECT t, (t % 86400000) / 3600000.0 AS h, t / 86400000 AS d,
        CAST(strftime('%w', t / 1000, 'unixepoch') AS INTEGER) AS wd
    FROM quarters
),
powers AS (
    SELECT t, h,
        CASE WHEN h > 6 AND h < 20 THEN (0.5 + d * 37 % 10 / 20.0) * 2.4 * (1 - (h - 13) * (h - 13) / 49) ELSE 0 END AS p,
        CASE WHEN h >= 6 AND h < 9 OR h >= 17 AND h < 22 THEN 1.1 ELSE 0.3 END AS hp,
        CASE WHEN wd = 0 OR h < 7 OR h >= 23 THEN 3 WHEN wd < 6 AND h >= 8 AND h < 19 THEN 1 ELSE 2 END AS slot
    FROM hours
),
flows AS (
    SELECT *, 0.48 + hp AS c, max(0, 0.48 + hp - p) AS w, max(0, p - 0.48 - hp) AS i FROM powers
)
SELECT t AS DateTime,
    strftime('%Y-%m-%d %H:%M', t / 1000, 'unixepoch') AS DateTimeText,
    round(2000 + sum(p) OVER q / 4, 3) AS ProducedEnergy,
    round(p, 3) AS ProducedPower,
    round(500 + sum(w * (slot = 1)) OVER q / 4, 3) AS WithdrawnEnergyF1,
    round(300 + sum(w * (slot = 2)) OVER q / 4, 3) AS WithdrawnEnergyF2,
    round(400 + sum(w * (slot = 3)) OVER q / 4, 3) AS WithdrawnEnergyF3,
    round(w, 3) AS WithdrawnPower,
    round(1200 + sum(i) OVER q / 4, 3) AS IntakedEnergy,
    round(i, 3) AS IntakedPower,
    round(900 + sum(c * (slot = 1)) OVER q / 4, 3) AS ConsumedEnergyF1,
    round(500 + sum(c * (slot = 2)) OVER q / 4, 3) AS ConsumedEnergyF2,
    round(600 + sum(c * (slot = 3)) OVER q / 4, 3) AS ConsumedEnergyF3,
    round(c, 3) AS ConsumedPower,
    round(10 + 6 * (1 - (h - 15) * (h - 15) / 100), 1) AS temp_ext,
    20.5 AS temp_int,
    48.0 AS temp_san,
    0.08 AS consumed_plug_power,
    0.0 AS consumed_aux_power,
    hp AS consumed_pdc_power,
    round(hp * 3.2, 3) AS consumed_heat_power,
    0.0 AS consumed_cool_power,
    round(100 + sum(0.08) OVER q / 4, 3) AS consumed_plug_energy,
    0.0 AS consumed_aux_energy,
    round(800 + sum(hp) OVER q / 4, 3) AS consumed_pdc_energy,
    round(2560 + sum(hp * 3.2) OVER q / 4, 3) AS consumed_heat_energy,
    0.0 AS consumed_cool_energy,
    3.2 AS cop_eer,
    0 AS smart_alarm,
    9.5 AS dew_point,
    0 AS Alarm1,
    0 AS Alarm2,
    1 AS Status
FROM flows WINDOW q AS (ORDER BY t)
