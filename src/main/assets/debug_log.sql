CREATE TABLE debug_log (log_time INTEGER PRIMARY KEY, log_tag TEXT, log_data TEXT);
