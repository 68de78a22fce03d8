-- Schema of the "podcasts" database at version 39, as read and written by PodcastDbUtil and PlaylistRepository.
CREATE TABLE podcasts (itunes_podcast_id TEXT PRIMARY KEY, artist_name TEXT, collection_name TEXT, feed_url TEXT,
  artwork_30_url TEXT, artwork_60_url TEXT, artwork_100_url TEXT, artwork_600_url TEXT, release_date TEXT, country TEXT,
  genre TEXT, content_rating TEXT, summary TEXT, funding_url TEXT, funding_cta TEXT, language TEXT, feed_artwork_url TEXT,
  last_episode_time INTEGER, is_subscribed INTEGER DEFAULT 0, score INTEGER DEFAULT 0, persons_json TEXT, location_json TEXT,
  license_name TEXT, license_url TEXT, podcast_values_json TEXT, pc20_guid TEXT, podroll_json TEXT, publisher_json TEXT,
  social_interacts_json TEXT, text_entries_json TEXT, remote_items_json TEXT);
CREATE TABLE episodes (id TEXT PRIMARY KEY, guid TEXT, itunes_podcast_id TEXT, pub_date_unix INTEGER, title TEXT, link TEXT,
  comment TEXT, description TEXT, content_encoded TEXT, media_url TEXT, media_size INTEGER, media_type TEXT,
  itunes_summary TEXT, itunes_duration INTEGER, deleted INTEGER DEFAULT 0, favorited INTEGER DEFAULT 0,
  itunes_collection_name TEXT, itunes_image TEXT, itunes_subtitle TEXT, transcript_url TEXT, transcript_type TEXT,
  persons_json TEXT, location_json TEXT, license_name TEXT, license_url TEXT, season_number REAL, season_title TEXT,
  season_episode_number REAL, season_episode_title TEXT, episode_type TEXT, chapters_url TEXT, chapters_type TEXT,
  soundbites_json TEXT, podcast_values_json TEXT, podcast_alt_enclosures_json TEXT, social_interacts_json TEXT,
  text_entries_json TEXT, download_time INTEGER);
CREATE UNIQUE INDEX episodes_ind ON episodes(guid, itunes_podcast_id);
CREATE INDEX episodes_podcast_ind ON episodes(itunes_podcast_id, pub_date_unix);
CREATE VIRTUAL TABLE fts_episodes USING fts4(content="episodes", title, description);
CREATE TRIGGER episodes_fts_bu BEFORE UPDATE ON episodes BEGIN DELETE FROM fts_episodes WHERE docid = old.rowid; END;
CREATE TRIGGER episodes_fts_bd BEFORE DELETE ON episodes BEGIN DELETE FROM fts_episodes WHERE docid = old.rowid; END;
CREATE TRIGGER episodes_fts_au AFTER UPDATE ON episodes BEGIN INSERT INTO fts_episodes(docid, title, description) VALUES (new.rowid, new.title, new.description); END;
CREATE TRIGGER episodes_fts_ai AFTER INSERT ON episodes BEGIN INSERT INTO fts_episodes(docid, title, description) VALUES (new.rowid, new.title, new.description); END;
CREATE TABLE episode_states (episode_id TEXT PRIMARY KEY, playback_position INTEGER, exhausted INTEGER,
  position_update_time INTEGER, exhausted_update_time INTEGER, cloud_sync_time INTEGER);
CREATE TABLE downloading (episode_id TEXT PRIMARY KEY, is_auto_download INTEGER DEFAULT 0, download_attempts INTEGER DEFAULT 0);
CREATE TABLE live_episodes (id TEXT PRIMARY KEY, guid TEXT, itunes_podcast_id TEXT, status TEXT, pub_date_unix INTEGER,
  start_date_unix INTEGER, end_date_unix INTEGER, title TEXT, link TEXT, comment TEXT, description TEXT,
  content_encoded TEXT, media_url TEXT, media_type TEXT, itunes_summary TEXT, itunes_collection_name TEXT,
  itunes_image TEXT, itunes_subtitle TEXT, transcript_url TEXT, transcript_type TEXT, persons_json TEXT,
  location_json TEXT, license_name TEXT, license_url TEXT, season_number REAL, season_title TEXT,
  season_episode_number REAL, season_episode_title TEXT, episode_type TEXT, chapters_url TEXT, chapters_type TEXT,
  soundbites_json TEXT, content_links_json TEXT, chat_url TEXT, podcast_values_json TEXT, live_values_json TEXT,
  podcast_alt_enclosures_json TEXT, social_interacts_json TEXT, text_entries_json TEXT);
CREATE TABLE podcast_tags (tag_name_lower TEXT, itunes_podcast_id TEXT, tag_name TEXT, is_deleted INTEGER DEFAULT 0,
  last_update_time INTEGER, cloud_sync_time INTEGER, PRIMARY KEY (tag_name_lower, itunes_podcast_id));
CREATE TABLE episode_ratings (episode_id TEXT PRIMARY KEY, episode_podchaser_id INTEGER, rating REAL, rating_count INTEGER,
  user_rating REAL, podchaser_url TEXT, last_update_time INTEGER);
CREATE TABLE podcast_ratings (itunes_podcast_id TEXT PRIMARY KEY, podchaser_podcast_id INTEGER, rating REAL,
  rating_count INTEGER, user_rating REAL, podchaser_url TEXT, last_update_time INTEGER);
CREATE TABLE playlists (id TEXT PRIMARY KEY, name TEXT, creation_date_unix INTEGER, current_episode_id TEXT,
  is_smart INTEGER DEFAULT 0, is_deleted INTEGER DEFAULT 0, last_update_time INTEGER, cloud_sync_time INTEGER);
CREATE TABLE playlist_episodes (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id TEXT, episode_id TEXT, episode_order INTEGER, last_order_update_time INTEGER,
  last_add_delete_time INTEGER, is_deleted INTEGER DEFAULT 0, cloud_sync_time INTEGER, UNIQUE (playlist_id, episode_id));
CREATE TABLE smart_playlist_podcasts (playlist_id TEXT, itunes_podcast_id TEXT, is_deleted INTEGER DEFAULT 0,
  last_update_time INTEGER, cloud_sync_time INTEGER, PRIMARY KEY (playlist_id, itunes_podcast_id));
CREATE TABLE v4v_payments (id TEXT PRIMARY KEY, payment_time INTEGER, amount INTEGER, podcast_id TEXT, podcast_title TEXT,
  episode_id TEXT, episode_title TEXT, is_stream_payment INTEGER, is_time_split INTEGER, payment_last_update_time INTEGER,
  message TEXT, playback_position INTEGER, is_successful_legacy INTEGER DEFAULT 0);
CREATE TABLE v4v_payment_transactions (id TEXT PRIMARY KEY, payment_id TEXT, payment_type TEXT, amount INTEGER,
  request_details TEXT, response_details TEXT, status INTEGER, error_message TEXT);
CREATE TABLE v4v_payment_splits (id TEXT PRIMARY KEY, payment_id TEXT, amount INTEGER, recipient_info TEXT,
  error_message TEXT, status INTEGER);
CREATE TABLE v4v_payment_transactions_splits (payment_transaction_id TEXT, payment_split_id TEXT, resolved_recipient_info TEXT);
CREATE TABLE v4v_pending_stream_payments (episode_id TEXT PRIMARY KEY, amount_to_send INTEGER, playback_position INTEGER,
  last_update_time INTEGER);
CREATE TABLE v4v_payment_log (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, payment_request_details TEXT,
  payment_response_details TEXT);
CREATE TABLE v4v_subpayment_log (main_payment_guid TEXT, payment_type TEXT, amount INTEGER, destination_name TEXT,
  destination_addr TEXT, payment_request_details TEXT, payment_response_details TEXT, error_message TEXT, is_successful INTEGER);
