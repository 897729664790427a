window.appReplaced = true;
