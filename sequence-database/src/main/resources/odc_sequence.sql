CREATE TABLE IF NOT EXISTS odc_sequence (
    id          VARCHAR(128) NOT NULL PRIMARY KEY,
    next_id     BIGINT,
    create_time TIMESTAMP,
    update_time TIMESTAMP
);
