#EXTM3U
#EXTINF:-1 tvg-id="1" tvg-logo="http://127.0.0.1:8001/logo.png" group-title="News",Lajme 24
http://127.0.0.1:8001/live/demo_user/PASSWORD_PLACEHOLDER/101.ts
#EXTINF:-1 tvg-id="2" group-title="General",Kanal A
http://127.0.0.1:8001/live/demo_user/PASSWORD_PLACEHOLDER/102.ts
#EXTINF:-1 tvg-id="3" tvg-logo="http://127.0.0.1:8001/logo.png" group-title="Sport",Sport 1
http://127.0.0.1:8001/live/demo_user/PASSWORD_PLACEHOLDER/103.ts
