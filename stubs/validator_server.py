#!/usr/bin/env python3
"""Stand-in for a markup validation service, so that Validate runs on this machine.

Start it with `python3 stubs/validator_server.py [port]` (default 8766, listens on 127.0.0.1); the
program's validator setting (validatorURL) then is http://127.0.0.1:8766/check. A POST of a
document (any path, the Content-Type's charset is used) is parsed with Python's html.parser and
checked for well-formed nesting: end tags with no open element, misnested end tags and elements
left unclosed are errors; a missing doctype is noted (type "info"). The answer has the JSON form of the
public checker's out=json: {"messages": [{"type", "lastLine", "lastColumn", "message"}]}; no
message of type "error" means the document is valid.
"""
import json, re, sys
from html.parser import HTMLParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

VOID = {"area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"}
# Elements whose end tag may be left out.
OPTIONAL_END = {"html", "head", "body", "p", "li", "dt", "dd", "tr", "td", "th", "thead", "tbody", "tfoot",
                "option", "optgroup", "colgroup", "caption", "rt", "rp"}
# Start tags that close an open p.
CLOSES_P = {"address", "article", "aside", "blockquote", "div", "dl", "fieldset", "footer", "form", "h1", "h2",
            "h3", "h4", "h5", "h6", "header", "hr", "main", "nav", "ol", "p", "pre", "section", "table", "ul"}


class Checker(HTMLParser):
    def __init__(self):
        super().__init__(convert_charrefs=True)
        self.open, self.messages, self.doctype = [], [], False

    def report(self, kind, text):
        line, column = self.getpos()
        self.messages.append({"type": kind, "lastLine": line, "lastColumn": column + 1, "message": text})

    def handle_decl(self, decl):
        self.doctype = self.doctype or decl.lower().startswith("doctype")

    def handle_starttag(self, tag, attrs):
        if not self.doctype:
            self.report("info", "Start tag seen without seeing a doctype first.")
            self.doctype = True
        if tag in CLOSES_P and self.open and self.open[-1][0] == "p":
            self.open.pop()
        if tag in ("li", "dt", "dd", "tr", "td", "th", "option") and self.open and self.open[-1][0] == tag:
            self.open.pop()
        if tag not in VOID:
            self.open.append((tag, self.getpos()))

    def handle_startendtag(self, tag, attrs):
        if tag not in VOID:
            self.report("error", "Self-closing syntax used on the non-void element \"%s\"." % tag)

    def handle_endtag(self, tag):
        names = [t for t, _ in self.open]
        if tag in VOID or tag not in names:
            return self.report("error", "Stray end tag \"%s\"." % tag)
        while self.open[-1][0] != tag:
            name, (line, column) = self.open.pop()
            if name not in OPTIONAL_END:
                self.report("error", "End tag \"%s\" seen, but element \"%s\" (opened at line %d) is still open: misnested tags." % (tag, name, line))
        self.open.pop()

    def finish(self):
        self.close()
        for name, (line, column) in reversed(self.open):
            if name not in OPTIONAL_END:
                self.report("error", "Unclosed element \"%s\" (opened at line %d)." % (name, line))
        return self.messages


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        charset = re.search(r"charset=([\w-]+)", self.headers.get("Content-Type", ""))
        checker = Checker()
        checker.feed(body.decode(charset.group(1) if charset else "utf-8", "replace"))
        data = json.dumps({"messages": checker.finish()}, indent=1).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8766), Handler)
    print("validator server on http://127.0.0.1:%d/check" % server.server_port, flush=True)
    server.serve_forever()
