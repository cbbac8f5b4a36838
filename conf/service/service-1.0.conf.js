database.maxActive = 20;
