"""Stand-in for Supabase's REST API, only the part that the view counter uses: the table
channel_viewers. POST /rest/v1/channel_viewers with a JSON array of rows upserts them by
(device_id, slot) when Prefer says resolution=merge-duplicates (else a row that exists is a 409);
GET /rest/v1/channel_viewers answers the stored rows. A request whose apikey or Bearer token is not
the key given at start is refused with 401. Rows live in memory.

Run: python3 stubs/supabase.py PORT ANON_KEY  (listens on 127.0.0.1)"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

port, key = int(sys.argv[1]), sys.argv[2]
rows = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def allowed(self):
        if self.path.split("?")[0] != "/rest/v1/channel_viewers":
            self.answer(404, {"message": "no such table"})
        elif self.headers.get("apikey") != key or self.headers.get("Authorization") != "Bearer " + key:
            self.answer(401, {"message": "Invalid API key"})
        else:
            return True
        return False

    def do_GET(self):
        if self.allowed():
            self.answer(200, list(rows.values()))

    def do_POST(self):
        if not self.allowed():
            return
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        merge = "resolution=merge-duplicates" in self.headers.get("Prefer", "")
        if not merge and any((row["device_id"], row["slot"]) in rows for row in body):
            self.answer(409, {"message": "duplicate key value violates unique constraint"})
            return
        for row in body:
            rows[(row["device_id"], row["slot"])] = row
        self.answer(201, [])


ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
