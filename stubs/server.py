#!/usr/bin/env python3
"""Stand-in for the app's price server and news feed, which can't be had here.

    python3 stubs/server.py [port]      (default 8080, on 127.0.0.1)

GET /data          JSON keyed by instrument id, from the daily bars in bars.csv: price is the latest
                   close, pchange_percent its change from the close before in percent, prev_high,
                   prev_low and prev_close the bar before the latest; TIME is the answer's time in seconds.
GET /news?s=SYMBOL an RSS 2.0 channel whose items (pubDate, title, link) are the rows of headlines.tsv
                   for that symbol; an unknown symbol gets a channel with no items.
"""
import csv
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))


def prices():
    bars = {}
    with open(os.path.join(HERE, "bars.csv"), newline="") as f:
        for row in csv.DictReader(f):
            bars.setdefault(row["id"], []).append(row)
    answer = {}
    for instrument, rows in bars.items():
        rows.sort(key=lambda r: r["date"])
        prev, last = rows[-2], rows[-1]
        close, prev_close = float(last["close"]), float(prev["close"])
        answer[instrument] = {
            "price": close,
            "pchange_percent": round((close - prev_close) / prev_close * 100, 2),
            "prev_high": float(prev["high"]),
            "prev_low": float(prev["low"]),
            "prev_close": prev_close,
        }
    answer["TIME"] = int(time.time())
    return json.dumps(answer)


def news(symbol):
    items = []
    with open(os.path.join(HERE, "headlines.tsv"), newline="") as f:
        for row in csv.DictReader(f, delimiter="\t"):
            if row["symbol"] == symbol:
                items.append("<item><title>%s</title><link>%s</link><pubDate>%s</pubDate></item>"
                             % (escape(row["title"]), escape(row["link"]), escape(row["pubDate"])))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel>'
            "<title>Headlines for %s</title><link>http://127.0.0.1/</link>"
            "<description>Stub news feed</description>%s</channel></rss>" % (escape(symbol), "".join(items)))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/data":
            self.reply(prices(), "application/json")
        elif url.path == "/news":
            self.reply(news(parse_qs(url.query).get("s", [""])[0]), "application/rss+xml")
        else:
            self.send_error(404)

    def reply(self, body, kind):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("stub server on http://127.0.0.1:%d (/data, /news?s=SYMBOL)" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
