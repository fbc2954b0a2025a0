// Sends the browser on to block.html in the same folder.
window.location.replace(window.location.href.replace(/[^\/]*([?#].*)?$/, "block.html"));
