// The page's global BSL: the bridge object that the app adds as local_telvolio_obj.
window.BSL = window.local_telvolio_obj;
