/* 動画を、そのURLを開くリンクに置き換える (改行は読み込み時に除かれる) */
var hbVideos = document.querySelectorAll('video, embed[type^="video/"], object[type^="video/"]');
for (var i = 0; i < hbVideos.length; i++) {
	var v = hbVideos[i];
	var src = v.currentSrc || v.src || v.data || '';
	var s = v.querySelector('source[src]');
	if (!src && s) src = s.src;
	if (!src || src.indexOf('blob:') == 0) continue;
	var a = document.createElement('a');
	a.href = src;
	a.textContent = '\u25B6 ' + src.split('?')[0].split('/').pop();
	a.style.display = 'block';
	a.style.padding = '1em';
	v.parentNode.replaceChild(a, v);
}
