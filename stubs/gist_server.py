#!/usr/bin/env python3
"""Stand-in for the gist service's REST API, so that Publish Gist runs on this machine.

Start it with `python3 stubs/gist_server.py [port]` (default 8765, listens on 127.0.0.1) and set the
program's Publish Gist settings to "Use GitHub Enterprise" with the location http://127.0.0.1:8765.
POST /gists takes a gist ({"description", "public", "files": {name: {"content"}}}), keeps it, and
answers 201 with its JSON as the real API does ("id", "url", "html_url", "files" with "raw_url").
GET /gists/ID gives that JSON again, GET /ID shows the gist as a page and GET /raw/ID/NAME serves a
file. An "Authorization: token T" header makes the gist owned ("owner"); without one it is anonymous.
With a directory as second argument, each gist is also written there as ID.json.
"""
import json, os, sys, threading, html
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote

gists, lock = {}, threading.Lock()
store = sys.argv[2] if len(sys.argv) > 2 else None


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def answer(self, code, body, kind="application/json; charset=utf-8"):
        data = (json.dumps(body, indent=1) if not isinstance(body, str) else body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.rstrip("/") != "/gists":
            return self.answer(404, {"message": "Not Found"})
        try:
            gist = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
            files = gist["files"]
            if not files or any(not isinstance(f, dict) or not f.get("content") for f in files.values()):
                raise ValueError("each file needs content")
        except (ValueError, KeyError, TypeError) as e:
            return self.answer(422, {"message": "Validation Failed", "errors": [str(e)]})
        auth = self.headers.get("Authorization", "")
        with lock:
            gid = "%d" % (len(gists) + 1)
            base = self.base()
            gists[gid] = {
                "id": gid, "url": base + "/gists/" + gid, "html_url": base + "/" + gid,
                "description": gist.get("description"), "public": bool(gist.get("public")),
                "owner": {"login": auth.split(" ", 1)[-1][:8]} if auth else None,
                "files": {name: {"filename": name, "size": len(f["content"].encode("utf-8")),
                                 "raw_url": base + "/raw/" + gid + "/" + quote(name), "content": f["content"]}
                          for name, f in files.items()}}
            if store:
                with open(os.path.join(store, gid + ".json"), "w", encoding="utf-8") as out:
                    json.dump(gists[gid], out, indent=1)
        self.answer(201, gists[gid])

    def do_GET(self):
        parts = [unquote(p) for p in self.path.split("?")[0].strip("/").split("/")]
        with lock:
            if len(parts) == 2 and parts[0] == "gists" and parts[1] in gists:
                return self.answer(200, gists[parts[1]])
            if len(parts) == 3 and parts[0] == "raw" and parts[1] in gists and parts[2] in gists[parts[1]]["files"]:
                return self.answer(200, gists[parts[1]]["files"][parts[2]]["content"], "text/plain; charset=utf-8")
            if len(parts) == 1 and parts[0] in gists:
                g = gists[parts[0]]
                page = "<!DOCTYPE html><html><head><title>Gist %s</title></head><body><h1>%s</h1>" % (g["id"], html.escape(g["description"] or ""))
                for f in g["files"].values():
                    page += "<h2>%s</h2><pre>%s</pre>" % (html.escape(f["filename"]), html.escape(f["content"]))
                return self.answer(200, page + "</body></html>", "text/html; charset=utf-8")
        self.answer(404, {"message": "Not Found"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print("gist server on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
