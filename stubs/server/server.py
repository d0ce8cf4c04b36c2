#!/usr/bin/env python3
"""Stand-in for the update server and for a video site it has rules for.

    python3 stubs/server/server.py PORT [--root DIR]

At start it builds feng.zip (stubs/feng), site_rules.zip (stubs/site_rules/*.js) and sha256sum.txt
into DIR (default: a new temporary folder) and serves DIR's files, read at each request, under
/updates/ (so a test may change them while it runs). Beside them it serves a tiny sample video site
under /vod/. It listens on 127.0.0.1; PORT 0 picks a free port. The first stdout line is
"serving http://127.0.0.1:<port>/".
"""
import argparse
import hashlib
import html
import os
import re
import struct
import sys
import tempfile
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STUBS = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PAGE_SIZE = 3
KINDS = [('all', 'All'), ('movie', 'Movies'), ('tv', 'TV series'), ('anime', 'Anime')]
# name, kind, year, country, genres, directors, actors, episodes
CATALOGUE = [
    ('Silver Harbor', 'movie', 2019, 'Norway', 'Drama', 'Ada Lind', 'Eli Berg / Mia Holm', 1),
    ('Night Train', 'movie', 2021, 'France', 'Thriller / Crime', 'Luc Marin', 'Ana Roy / Tom Vidal', 1),
    ('Paper Moon Street', 'tv', 2020, 'Japan', 'Comedy / Drama', 'Ken Ito', 'Yui Sato / Ren Mori', 3),
    ('Star Kitchen', 'tv', 2022, 'Korea', 'Food / Comedy', 'Min Park', 'Ji Han / Soo Kim', 3),
    ('Little Comet', 'anime', 2018, 'Japan', 'Adventure', 'Aoi Kato', 'Hana Ueda', 2),
    ('Robot Garden', 'anime', 2023, 'China', 'Sci-Fi / Family', 'Wei Chen', 'Lin Zhao / Star Wu', 4),
    ('Desert Star', 'movie', 2017, 'USA', 'Western', 'Sam Cole', 'Joe Reed / Kate Lane', 1),
]
VIDEOS = [dict(id=i + 1, name=v[0], kind=v[1], year=v[2], country=v[3], genres=v[4], directors=v[5],
               actors=v[6], episodes=v[7], remark='HD' if v[7] == 1 else '%d episodes' % v[7])
          for i, v in enumerate(CATALOGUE)]
SOURCES = [('a', 'Line A', 1), ('b', 'Line B', 0)]  # key, name, play_mode
# A few KB that start like an MP4 file (ftyp box, then an mdat box of filler).
MEDIA = struct.pack('>I4s4sI8s', 24, b'ftyp', b'isom', 0x200, b'isomiso2') + \
    struct.pack('>I4s', 4104, b'mdat') + bytes(range(256)) * 16


def png(rgb, w=24, h=32):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


def build_zip(dst, folder, suffix=''):
    # Fixed names order and dates: the same sources give the same bytes and checksum.
    with zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as z:
        for name in sorted(os.listdir(folder)):
            if name.endswith(suffix) and os.path.isfile(os.path.join(folder, name)):
                info = zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                info.external_attr = (0o100755 if name == 'feng' else 0o100644) << 16
                with open(os.path.join(folder, name), 'rb') as f:
                    z.writestr(info, f.read())


def build_updates(root):
    os.makedirs(root, exist_ok=True)
    build_zip(os.path.join(root, 'feng.zip'), os.path.join(STUBS, 'feng'))
    build_zip(os.path.join(root, 'site_rules.zip'), os.path.join(STUBS, 'site_rules'), '.js')
    with open(os.path.join(root, 'sha256sum.txt'), 'w') as out:
        for name in ('feng.zip', 'site_rules.zip'):
            with open(os.path.join(root, name), 'rb') as f:
                out.write('%s  %s\n' % (hashlib.sha256(f.read()).hexdigest(), name))


def e(s):
    return html.escape(str(s))


def layout(title, body, canonical=None):
    link = '<link rel="canonical" href="%s">' % e(canonical) if canonical else ''
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s - Sample VOD</title>%s</head><body>\n'
            '<form id="search" action="/vod/search" method="get"><input type="text" name="wd">'
            '<button>Search</button></form>\n%s\n</body></html>\n') % (e(title), link, body)


def poster_img(v):
    return '<img data-poster="/vod/poster/%d" alt="%s">' % (v['id'], e(v['name']))


def list_page(kind, page):
    videos = [v for v in VIDEOS if kind in ('all', v['kind'])]
    pages = max(1, -(-len(videos) // PAGE_SIZE))
    if page < 1 or page > pages:
        return None
    url = '/vod/list/%s/%%d' % kind
    body = '<div class="filter" data-name="Type">%s</div>\n' % ''.join(
        '<a%s href="/vod/list/%s/1">%s</a>' % (' class="on"' if k == kind else '', k, n) for k, n in KINDS)
    body += '<ul class="videos">%s</ul>\n' % ''.join(
        '<li class="video"><a href="/vod/video/%d" title="%s">%s</a><span class="remark">%s</span></li>\n'
        % (v['id'], e(v['name']), poster_img(v), e(v['remark'])) for v in videos[(page - 1) * PAGE_SIZE:page * PAGE_SIZE])
    body += '<div class="pages">%s<span>Page %d of %d</span>%s</div>' % (
        '<span class="prev"><a href="%s">Previous</a></span>' % (url % (page - 1)) if page > 1 else '', page, pages,
        '<span class="next"><a href="%s">Next</a></span>' % (url % (page + 1)) if page < pages else '')
    return layout(dict(KINDS)[kind], body, url % page)


def search_page(keyword):
    k = keyword.strip().lower()
    found = [v for v in VIDEOS if k and (k in v['name'].lower() or k in v['actors'].lower())]
    body = '<h1>Results for "%s"</h1><ul class="results">%s</ul>' % (e(keyword), ''.join(
        '<li class="result"><a href="/vod/video/%d" title="%s">%s</a><span class="remark">%s</span>'
        '<span class="year">%d</span><span class="genres">%s</span><span class="country">%s</span>'
        '<span class="actors">%s</span></li>\n'
        % (v['id'], e(v['name']), poster_img(v), e(v['remark']), v['year'], e(v['genres']), e(v['country']),
           e(v['actors'])) for v in found))
    return layout('Search', body)


def detail_page(v, src, episode=None):
    info = ''.join('<dd class="%s">%s</dd>' % (c, e(v[c]))
                   for c in ('remark', 'country', 'genres', 'year', 'directors', 'actors'))
    body = '<div id="info"><h1 class="name">%s</h1>%s<dl>%s</dl><p class="storyline">%s</p></div>\n' % (
        e(v['name']), poster_img(v), info,
        e('%s is a %d %s from %s.' % (v['name'], v['year'], v['genres'].lower(), v['country'])))
    if episode:
        body += '<iframe id="player" src="/vod/player/%d/%s/%d"></iframe>\n' % (v['id'], src, episode)
    body += '<div class="sources">%s</div>' % ''.join(
        '<div class="source%s" data-name="%s" data-mode="%d" data-href="/vod/video/%d?src=%s">%s</div>\n' % (
            ' on' if key == src else '', name, mode, v['id'], key, ''.join(
                '<a href="/vod/%s/%d/%s/%d">Ep %d</a>' % ('play' if mode else 'player', v['id'], key, n, n)
                for n in range(1, v['episodes'] + 1))) for key, name, mode in SOURCES)
    return layout(v['name'] + (' - Ep %d' % episode if episode else ''), body)


def video(i, n=1):
    i, n = int(i), int(n)
    return VIDEOS[i - 1] if 0 < i <= len(VIDEOS) and 0 < n <= VIDEOS[i - 1]['episodes'] else None


def latest_page():
    v = max(VIDEOS, key=lambda x: x['year'])
    return layout('Latest', '<a id="latest" href="/vod/video/%d">%s</a>' % (v['id'], e(v['name'])))


# path pattern -> fn(query, *groups) giving HTML, (bytes, content type), or None for 404
ROUTES = [
    (r'/vod/search/?', lambda q: search_page(q.get('wd', [''])[0])),
    (r'/vod/latest', lambda q: latest_page()),
    (r'/vod/list/(all|movie|tv|anime)/(\d+)', lambda q, k, n: list_page(k, int(n))),
    (r'/vod/video/(\d+)', lambda q, i: video(i) and detail_page(video(i), q.get('src', ['a'])[0])),
    (r'/vod/play/(\d+)/([ab])/(\d+)', lambda q, i, s, n: video(i, n) and detail_page(video(i), s, int(n))),
    (r'/vod/player/(\d+)/([ab])/(\d+)', lambda q, i, s, n: video(i, n) and layout(
        video(i)['name'], '<video src="/vod/media/%s-%s-%s.mp4" controls autoplay></video>' % (i, s, n))),
    (r'/vod/media/(\d+)-([ab])-(\d+)\.mp4', lambda q, i, s, n: video(i, n) and (MEDIA, 'video/mp4')),
    (r'/vod/poster/(\d+)', lambda q, i: video(i) and layout(
        video(i)['name'], '<img id="poster" src="/vod/static/poster-%s.png">' % i)),
    (r'/vod/static/poster-(\d+)\.png', lambda q, i: video(i) and (
        png((40 * int(i) % 256, 90, 200 - 20 * int(i))), 'image/png')),
]


class Handler(BaseHTTPRequestHandler):
    root = None

    def send(self, code, body=b'', ctype='text/html; charset=utf-8', location=None):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        if location:
            self.send_header('Location', location)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        u = urlsplit(self.path)
        name = u.path[len('/updates/'):]
        if u.path.startswith('/updates/'):
            f = os.path.join(self.root, name)
            if '/' in name or not os.path.isfile(f):
                return self.send(404, 'not found')
            with open(f, 'rb') as fh:
                return self.send(200, fh.read(), 'text/plain' if f.endswith('.txt') else 'application/zip')
        if u.path in ('/vod', '/vod/'):
            return self.send(302, location='http://%s/vod/list/all/1' % self.headers.get('Host'))
        for pattern, fn in ROUTES:
            m = re.fullmatch(pattern, u.path)
            res = m and fn(parse_qs(u.query), *m.groups())
            if res:
                return self.send(200, *res) if isinstance(res, tuple) else self.send(200, res)
        self.send(404, 'not found')


def main():
    ap = argparse.ArgumentParser(description='update server and sample video site (stand-in)')
    ap.add_argument('port', type=int)
    ap.add_argument('--root', help='folder to build and serve /updates/ from')
    args = ap.parse_args()
    Handler.root = os.path.abspath(args.root or tempfile.mkdtemp(prefix='updates_'))
    build_updates(Handler.root)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('serving http://127.0.0.1:%d/' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    sys.exit(main())
