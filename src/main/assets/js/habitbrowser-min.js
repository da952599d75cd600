/* POSTで送られるフォームの内容を HBJSProxy.proxySubmitPost に渡す (改行は読み込み時に除かれる) */
if (!window.hbPostHook) {
	window.hbPostHook = true;
	var hbPair = function(name, value) { return encodeURIComponent(name) + '=' + encodeURIComponent(value); };
	var hbReport = function(f) {
		if (!f || (f.method || '').toLowerCase() != 'post') return;
		var q = [];
		for (var i = 0; i < f.elements.length; i++) {
			var e = f.elements[i];
			var t = (e.type || '').toLowerCase();
			if (!e.name || e.disabled || t == 'file' || t == 'submit' || t == 'button' || t == 'reset' || t == 'image') continue;
			if ((t == 'checkbox' || t == 'radio') && !e.checked) continue;
			if (t == 'select-multiple') {
				for (var j = 0; j < e.options.length; j++) {
					if (e.options[j].selected) q.push(hbPair(e.name, e.options[j].value));
				}
			} else {
				q.push(hbPair(e.name, e.value));
			}
		}
		HBJSProxy.proxySubmitPost(JSON.stringify({
			charset: (f.acceptCharset || document.characterSet || 'UTF-8').split(/[ ,]/)[0],
			enctype: f.enctype || 'application/x-www-form-urlencoded',
			query: q.join('&')
		}));
	};
	document.addEventListener('submit', function(ev) { hbReport(ev.target); }, true);
	var hbSubmit = HTMLFormElement.prototype.submit;
	HTMLFormElement.prototype.submit = function() { hbReport(this); return hbSubmit.apply(this, arguments); };
}
