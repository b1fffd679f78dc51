document.title = "versioningTL";
