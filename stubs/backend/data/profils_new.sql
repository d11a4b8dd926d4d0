-- Stand-in data for the app's backend server, which cannot be had here: the SQL behind src/main/assets/databases/profils_new.dat (same churches as churches.json).
-- Rebuild: rm -f src/main/assets/databases/profils_new.dat && sqlite3 src/main/assets/databases/profils_new.dat < stubs/backend/data/profils_new.sql
CREATE TABLE klasis (id INTEGER PRIMARY KEY, nama TEXT, deskripsi TEXT, alamat TEXT, kontak TEXT, email TEXT);
CREATE TABLE churches (id INTEGER PRIMARY KEY, nama_gereja TEXT, klasis_id INTEGER);
INSERT INTO klasis VALUES
 (1, 'Klasis Semarang', 'Persekutuan gereja-gereja di Semarang dan Ungaran.', 'Jl. Contoh Raya No. 2, Semarang', '024-5550100', 'klasis-semarang@gereja.example'),
 (2, 'Klasis Solo', 'Persekutuan gereja-gereja di Solo Raya.', 'Jl. Contoh Raya No. 3, Surakarta', '0271-5550200', 'klasis-solo@gereja.example'),
 (3, 'Klasis Purwokerto', 'Persekutuan gereja-gereja di Banyumas Raya.', 'Jl. Contoh Raya No. 4, Purwokerto', '0281-5550300', 'klasis-purwokerto@gereja.example');
INSERT INTO churches VALUES
 (1, 'Gereja Kristen Contoh Semarang Barat', 1),
 (2, 'Gereja Kristen Contoh Semarang Timur', 1),
 (3, 'Gereja Kristen Contoh Ungaran', 1),
 (4, 'Gereja Kristen Contoh Solo Manahan', 2),
 (5, 'Gereja Kristen Contoh Sukoharjo Timur', 2),
 (6, 'Gereja Kristen Contoh Klaten', 2),
 (7, 'Gereja Kristen Contoh Purwokerto', 3),
 (8, 'Gereja Kristen Contoh Cilacap', 3),
 (9, 'Gereja Kristen Contoh Banyumas', 3);
PRAGMA user_version = 1;
