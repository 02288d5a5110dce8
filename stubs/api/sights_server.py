#!/usr/bin/env python3
"""Stand-in for the sights web API, which can't be had here (Python 3, standard library only).

Serves, from sights.json and the placeholder PNGs in images/:
  GET /sights?key=K[&lat=..&lon=..&sort=distance&num=N]  the sight list; with lat and lon and
      sort=distance, ordered by great-circle distance from (lat, lon), nearest first, at most N,
      each with "distance" in km as a string
  GET /sight?key=K&sight_id=ID   one sight's detail (404 for an unknown id)
  GET /photos?key=K&sight_id=ID  the sight's photos
  GET /images/NAME               a placeholder picture
A request without the data file's api_key gets 403.

Usage: python3 sights_server.py [PORT]   (default 8585, on localhost)
"""
import json
import math
import os
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, "images")
with open(os.path.join(HERE, "sights.json")) as f:
    DATA = json.load(f)
SIGHT_FIELDS = ("sight_id", "sight_name", "country_name", "title", "lat", "lon")
DETAIL_FIELDS = ("language", "currency", "wikipedia", "description", "timezone_id", "cd3", "weather")
EARTH_RADIUS_KM = 6371.0


def png_size(name):
    """Width and height from the PNG's IHDR chunk."""
    with open(os.path.join(IMAGES, name), "rb") as f:
        header = f.read(24)
    return struct.unpack(">II", header[16:24])


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * EARTH_RADIUS_KM * math.asin(math.sqrt(a))


class Handler(BaseHTTPRequestHandler):
    def picture(self, image):
        width, height = png_size(image)
        return {"pic_url": "http://%s/images/%s" % (self.headers["Host"], image),
                "pic_width": width, "pic_height": height}

    def sight(self, s, fields=SIGHT_FIELDS):
        out = {k: s[k] for k in fields}
        out.update(self.picture(s["image"]))
        return out

    def find(self, query):
        try:
            sight_id = int(query["sight_id"][0])
        except (KeyError, ValueError):
            return None, 400
        for s in DATA["sights"]:
            if s["sight_id"] == sight_id:
                return s, 200
        return None, 404

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path.startswith("/images/"):
            return self.send_image(os.path.basename(url.path))
        if query.get("key", [""])[0] != DATA["api_key"]:
            return self.send_json(403, {"error": "bad api key"})
        if url.path == "/sights":
            return self.send_sight_list(query)
        if url.path in ("/sight", "/photos"):
            s, status = self.find(query)
            if s is None:
                return self.send_json(status, {"error": "no such sight"})
            if url.path == "/sight":
                return self.send_json(200, self.sight(s, SIGHT_FIELDS + DETAIL_FIELDS))
            photos = []
            for p in s["photos"]:
                photo = {"title": p["title"], "owner": p["owner"]}
                photo.update(self.picture(p["image"]))
                photo["source_url"] = photo["pic_url"]
                photos.append(photo)
            return self.send_json(200, photos)
        self.send_json(404, {"error": "not found"})

    def send_sight_list(self, query):
        sights = [self.sight(s) for s in DATA["sights"]]
        if "lat" in query and "lon" in query:
            try:
                lat, lon = float(query["lat"][0]), float(query["lon"][0])
                num = int(query.get("num", [len(sights)])[0])
            except ValueError:
                return self.send_json(400, {"error": "bad lat, lon or num"})
            for s in sights:
                s["distance"] = "%.1f" % distance_km(lat, lon, s["lat"], s["lon"])
            if query.get("sort", [""])[0] == "distance":
                sights.sort(key=lambda s: distance_km(lat, lon, s["lat"], s["lon"]))
            sights = sights[:num]
        self.send_json(200, sights)

    def send_image(self, name):
        path = os.path.join(IMAGES, name)
        if not os.path.isfile(path):
            return self.send_json(404, {"error": "no such image"})
        with open(path, "rb") as f:
            self.send_body(200, "image/png", f.read())

    def send_json(self, status, body):
        self.send_body(status, "application/json; charset=utf-8", json.dumps(body).encode("utf-8"))

    def send_body(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8585
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("sights API stand-in on http://localhost:%d" % port, flush=True)
    server.serve_forever()
