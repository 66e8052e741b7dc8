-- Sample data of a month, in the table of DataBase.DatabaseHelper.CREATE_COMMAND: a row every 15
-- minutes up to 2014-05-07 10:30 UTC (1399458600000), which demo mode shows as today's 10:30.
-- Powers (kW) follow the hour of the day; energies (kWh) are their running sums. %1, %2 and %3
-- name the table: ActivityStartup imports it as RawData_demo with DataBase.createUnit(context,
-- "demo_data", three times "RawData_demo"); the build (pom.xml) runs it as RawData into the
-- database of the asset Elios4You.zip, which "restore_db" imports.
DROP TABLE IF EXISTS %1;
CREATE TABLE %2 ([DateTime] INTEGER NOT NULL, [DateTimeText] varchar(16), [ProducedEnergy] REAL NOT NULL,
  [ProducedPower] REAL NOT NULL, [WithdrawnEnergyF1] REAL NOT NULL, [WithdrawnEnergyF2] REAL NOT NULL,
  [WithdrawnEnergyF3] REAL NOT NULL, [WithdrawnPower] REAL NOT NULL, [IntakedEnergy] REAL NOT NULL,
  [IntakedPower] REAL NOT NULL, [ConsumedEnergyF1] REAL NOT NULL, [ConsumedEnergyF2] REAL NOT NULL,
  [ConsumedEnergyF3] REAL NOT NULL, [ConsumedPower] REAL NOT NULL, [temp_ext] REAL NOT NULL, [temp_int] REAL NOT NULL,
  [temp_san] REAL NOT NULL, [consumed_plug_power] REAL NOT NULL, [consumed_aux_power] REAL NOT NULL,
  [consumed_pdc_power] REAL NOT NULL, [consumed_heat_power] REAL NOT NULL, [consumed_cool_power] REAL NOT NULL,
  [consumed_plug_energy] REAL NOT NULL, [consumed_aux_energy] REAL NOT NULL, [consumed_pdc_energy] REAL NOT NULL,
  [consumed_heat_energy] REAL NOT NULL, [consumed_cool_energy] REAL NOT NULL, [cop_eer] REAL NOT NULL,
  [smart_alarm] INTEGER NOT NULL, [dew_point] REAL NOT NULL, [Alarm1] INTEGER, [Alarm2] INTEGER, [Status] REAL NOT NULL);
INSERT INTO %3
  WITH RECURSIVE q(t, pe, w1, w2, ie, c1, c2, pump) AS (
    SELECT 1396866600000, 0, 0, 0, 0, 0, 0, 0
    UNION ALL
    SELECT t + 900000,
      pe + max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0)) / 4,
      w1 + CASE WHEN ((((t % 86400000) / 3600000.0) >= 8 AND ((t % 86400000) / 3600000.0) < 19)) THEN max(0, (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0))) / 4 ELSE 0 END,
      w2 + CASE WHEN ((((t % 86400000) / 3600000.0) >= 8 AND ((t % 86400000) / 3600000.0) < 19)) THEN 0 ELSE max(0, (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0))) / 4 END,
      ie + max(0, max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0)) - (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END)) / 4,
      c1 + CASE WHEN ((((t % 86400000) / 3600000.0) >= 8 AND ((t % 86400000) / 3600000.0) < 19)) THEN (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) / 4 ELSE 0 END,
      c2 + CASE WHEN ((((t % 86400000) / 3600000.0) >= 8 AND ((t % 86400000) / 3600000.0) < 19)) THEN 0 ELSE (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) / 4 END,
      pump + ((0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - 0.4) / 4
    FROM q WHERE t < 1399458600000)
  SELECT t, strftime('%Y-%m-%d %H:%M', t / 1000, 'unixepoch'), pe, max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0)), w1, w2, 0, max(0, (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0))), ie, max(0, max(0, 3.0 * (1 - abs(((t % 86400000) / 3600000.0) - 13) / 7.0)) - (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END)), c1, c2, 0, (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END),
    8 + 6 * (1 - abs(((t % 86400000) / 3600000.0) - 15) / 12.0), 20.5, 48, 0.08, 0, (0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - 0.4, ((0.4 + CASE WHEN (((t % 86400000) / 3600000.0) >= 6 AND ((t % 86400000) / 3600000.0) < 9) OR (((t % 86400000) / 3600000.0) >= 17 AND ((t % 86400000) / 3600000.0) < 22) THEN 1.1 ELSE 0.3 END) - 0.4) * 3.2, 0,
    0.02 * (t - 1396866600000) / 900000, 0, pump, pump * 3.2, 0, 3.2, 0, 4.0, 0, 0, 1
  FROM q;
