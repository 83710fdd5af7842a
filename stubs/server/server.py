"""Replacement for the app's web API server: the wallpapers and ratings of data.json, held in
memory, the details and rating calls and the image files. Start: python3 server.py [port]"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json')) as f:
    DATA = json.load(f)
WALLPAPERS = {w['id']: w for w in DATA['wallpapers']}
RATINGS = DATA['ratings']
IMAGES = '/uploads/wallpaper/'


def average(wallpaper_id):
    rates = [r['rating'] for r in RATINGS if r['wallpaper_id'] == wallpaper_id]
    return round(sum(rates) / len(rates), 1) if rates else 0.0


def details(query):
    wallpaper = WALLPAPERS.get(int(query.get('id', ['0'])[0]))
    if wallpaper is None:
        return {'status': 'failed', 'message': 'wallpaper not found'}
    if query.get('eligible_viewed') == ['1']:
        wallpaper['total_view'] += 1
    serial = query.get('device_id', [None])[0]
    rating = next((r for r in RATINGS if r['wallpaper_id'] == wallpaper['id'] and r['serial'] == serial), None)
    fields = ('id', 'name', 'image', 'total_view', 'total_download', 'source')
    return {'status': 'success', 'rating': rating,
            'wallpaper': dict({k: wallpaper[k] for k in fields}, avg_rate=average(wallpaper['id'])),
            'tags': [{'name': t} for t in wallpaper['tags']],
            'categories': [{'name': c} for c in wallpaper['categories']]}


def submit_rating(body):
    """Stores a new rating, or updates the one with the same id."""
    if body.get('wallpaper_id') not in WALLPAPERS:
        return {'status': 'failed', 'message': 'wallpaper not found'}
    stored = next((r for r in RATINGS if r['id'] == body.get('id')), None)
    if stored is None:
        stored = {'id': max([r['id'] for r in RATINGS] + [0]) + 1}
        RATINGS.append(stored)
    stored.update({k: body.get(k) for k in ('wallpaper_id', 'serial', 'rating', 'created_at', 'last_update')})
    return {'status': 'success', 'rating': stored}


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body):
        self.send_response(code)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/services/getWallpaperDetails':
            return self.reply(200, json.dumps(details(parse_qs(url.query))).encode())
        image = os.path.join(HERE, 'images', os.path.basename(url.path))
        if url.path.startswith(IMAGES) and os.path.isfile(image):
            with open(image, 'rb') as f:
                return self.reply(200, f.read())
        self.reply(404, b'not found')

    def do_POST(self):
        if self.path != '/services/submitRating':
            return self.reply(404, b'not found')
        body = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        self.reply(200, json.dumps(submit_rating(body)).encode())


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print('API server replacement on http://localhost:%d/' % port, flush=True)
    HTTPServer(('', port), Handler).serve_forever()
