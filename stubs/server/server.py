#!/usr/bin/env python3
"""Stand-in for the operator's servers that the app calls, for runs on a Linux JVM (Robolectric).

Not the real service. One process answers, on every port it opens and for every host name in ./hosts:
the WMS REST API (BuildConfig.URL_BASE and the customization's wmsUrlAddress, statistics/ and storage/
under it), the CDMS customization API (/api/operator/), the IPTV/OTT channel-list server (getxml, port
11080) and the developer firmware server (update.ini). Replies are computed from the request and from
the files in --data (re-read on every request, so edits apply at once). What it stores (registrations,
statistics, crash reports, log uploads, ad events, message reads, executed commands, recordings) goes
to --state and is listed by GET /_stub/records[/KIND]. A path it does not serve gets a 404.
At first run it makes a self-signed certificate for the names in ./hosts plus a PKCS12 trust store
(password changeit) in STATE/tls/. Standard library only; openssl and keytool are used for that step.
"""
import argparse, datetime, email.parser, email.policy, hashlib, json, os, random, re, ssl, subprocess
import sys, threading, time, xml.etree.ElementTree as ET, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
ROUTES = {}  # (method, path) -> (handler, needs X-Api-Key)
ARGS = RNG = None


class Reply(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def route(method, path, key=True):
    def deco(fn):
        ROUTES[(method, path)] = (fn, key)
        return fn
    return deco


def fail(status, message):
    raise Reply(status, {"status": "error", "message": message})


def need(rq, *names):
    """Values of required request fields, as text (numbers as the app's Gson writes them)."""
    out = []
    for name in names:
        value = rq.params.get(name)
        if value is None or value == "":
            fail(400, "missing field: " + name)
        out.append(str(int(value)) if isinstance(value, float) and value.is_integer() else str(value))
    return out[0] if len(out) == 1 else out


# ---------------------------------------------------------------- data and state files

def data_file(*parts):
    return os.path.join(ARGS.data, *parts)


def load(*parts, default=Reply):
    path = data_file(*parts)
    if not os.path.isfile(path):
        if default is Reply:
            fail(404, "no data: " + "/".join(parts))
        return default
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def per_customer(folder, customer_id):
    """data/FOLDER/<customer id>.json, else data/FOLDER/default.json."""
    for name in (str(customer_id) + ".json", "default.json"):
        if os.path.isfile(data_file(folder, name)):
            return load(folder, name)
    fail(404, "no %s data for customer %s" % (folder, customer_id))


def with_base(obj, base):
    """Replaces {base} in data strings with the scheme://host/ the request came to."""
    if isinstance(obj, str):
        return obj.replace("{base}", base)
    if isinstance(obj, list):
        return [with_base(v, base) for v in obj]
    if isinstance(obj, dict):
        return {k: with_base(v, base) for k, v in obj.items()}
    return obj


def state_file(*parts):
    path = os.path.join(ARGS.state, *parts)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    return path


def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).isoformat(timespec="seconds")


def record(kind, item):
    with LOCK:
        with open(state_file("records", kind + ".jsonl"), "a", encoding="utf-8") as f:
            f.write(json.dumps(dict(item, received_at=now_iso())) + "\n")
        return len(records(kind))


def records(kind):
    path = os.path.join(ARGS.state, "records", kind + ".jsonl")
    if not os.path.isfile(path):
        return []
    with open(path, encoding="utf-8") as f:
        return [json.loads(line) for line in f if line.strip()]


def registrations():
    path = os.path.join(ARGS.state, "registrations.json")
    if not os.path.isfile(path):
        return {}
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def save_registrations(regs):
    with open(state_file("registrations.json"), "w", encoding="utf-8") as f:
        json.dump(regs, f, indent=1)


def dongle_profile(chip, customer_id=None):
    """dongles.json: default < customers[id] < chips[chip]; authorized unless listed in revoked."""
    d = load("dongles.json")
    if customer_id is None:
        customer_id = registrations().get(chip, {}).get("customer_id")
    prof = dict(d.get("default", {}))
    prof.update(d.get("customers", {}).get(str(customer_id), {}))
    prof.update(d.get("chips", {}).get(chip, {}))
    prof["authorized"] = chip not in d.get("revoked", [])
    return prof


def features(prof):
    return {k: prof.get(k) for k in ("mode", "ads", "channel_operation_mode")}


# ---------------------------------------------------------------- dongles, customization, apps

REGISTER_FIELDS = ("dongle_info", "device_info", "apk_version", "ip", "date", "date_api")


@route("POST", "/dongles/register")
def register(rq):
    chip, cid = need(rq, "dongle_chip_id", "dongle_customer_id")
    with LOCK:
        regs = registrations()
        old = regs.get(chip)
        entry = {k: rq.params.get(k) for k in REGISTER_FIELDS}
        entry.update(dongle_id=old["dongle_id"] if old else len(regs) + 1, dongle_chip_id=chip, customer_id=cid,
                     registered_at=old["registered_at"] if old else now_iso(), last_online=int(time.time()))
        regs[chip] = entry
        save_registrations(regs)
    prof = dongle_profile(chip, cid)
    reply = {"dongle_id": entry["dongle_id"], "status": "success",
             "message": "Dongle registration updated" if old else "Dongle registered",
             "dongle_features": features(prof), "authorized": prof["authorized"], "timezone": prof.get("timezone")}
    reply.update({k: prof.get(k, "") for k in ("default_logo", "menu_logo", "channel_logo", "boot_logo")})
    return with_base(reply, rq.base)


@route("POST", "/dongles/keep-alive")
def keep_alive(rq):
    chip = need(rq, "dongle_chip_id")
    with LOCK:
        regs = registrations()
        if chip not in regs:
            raise Reply(404, {"status": "error", "message": "dongle %s is not registered" % chip})
        regs[chip]["last_online"] = int(time.time())
        save_registrations(regs)
    prof = dongle_profile(chip)
    return {"dongle_chip_id": chip, "last_online": regs[chip]["last_online"], "dongle_features": features(prof),
            "authorized": prof["authorized"], "timezone": prof.get("timezone")}


@route("POST", "/dongles/check-dongle")
def check_dongle(rq):
    chip, cid = need(rq, "dongle_chip_id", "customer_id")
    return {"dongle_chip_id": chip, "status": "Authorized" if dongle_profile(chip, cid)["authorized"] else "Revoked"}


@route("POST", "/api/operator/get-apk-customization")
def customization(rq):
    cid = need(rq, "customer_id")
    return with_base(per_customer("customization", cid), rq.base)


@route("POST", "/applications/get-app-list")
def app_list(rq):
    cid = need(rq, "customer_id")
    return with_base(per_customer("apps", cid), rq.base)


# ---------------------------------------------------------------- EPG and streams

def hhmm(text):
    h, m = text.split(":")
    return int(h) * 3600 + int(m) * 60


def epg_programs(rq):
    """The channel's daily schedule (UTC times) laid out from yesterday to 7 days ahead."""
    need(rq, "dongle_chip_id")
    name, sid = str(rq.params.get("channel_name", "")).strip().lower(), str(rq.params.get("s_id", "") or "")
    channels = load("epg.json").get("channels", [])
    match = next((c for c in channels if sid not in ("", "0") and str(c.get("s_id", "")) == sid), None) \
        or next((c for c in channels if name and c.get("channel_name", "").lower() == name), None) \
        or next((c for c in channels if c.get("channel_name") == "*"), None)
    if not match:
        return []
    # an item with "every" (minutes) repeats from its "at" to the day's end: a channel of short programmes
    sched = sorted((dict(item, at="%02d:%02d" % divmod(m, 60)) for item in match["schedule"]
                    for m in range(hhmm(item["at"]) // 60, 1440, int(item.get("every", 1440)))), key=lambda p: hhmm(p["at"]))
    key = "%s/%s" % (match.get("s_id", ""), match.get("channel_name", ""))
    day0 = int(time.time()) // 86400 * 86400
    out = []
    for day in range(-1, 8):
        for i, item in enumerate(sched):
            start = day0 + day * 86400 + hhmm(item["at"])
            end = day0 + day * 86400 + (hhmm(sched[i + 1]["at"]) if i + 1 < len(sched) else 86400 + hhmm(sched[0]["at"]))
            out.append({"id": zlib.crc32(("%s@%d" % (key, start)).encode()) & 0x7fffffff, "title": item["title"],
                        "description": item.get("description", ""), "start_time": start, "end_time": end})
    return out


@route("POST", "/epg")
def epg(rq):
    return {"programs": epg_programs(rq)}


@route("POST", "/epg/future")
def epg_future(rq):
    window = rq.params.get("minute_window", 1440)
    if not str(window).isdigit():
        fail(400, "minute_window must be a number of minutes")
    now = time.time()
    return {"programs": [p for p in epg_programs(rq) if p["end_time"] > now and p["start_time"] < now + int(window) * 60]}


@route("POST", "/epg/past")
def epg_past(rq):
    now = time.time()
    return {"programs": [p for p in epg_programs(rq) if p["end_time"] <= now]}


@route("POST", "/epg/current-next")
def epg_current_next(rq):
    now = time.time()
    progs = epg_programs(rq)
    current = next((p for p in progs if p["start_time"] <= now < p["end_time"]), None)
    if not current:
        return {"programs": []}
    nxt = next((p for p in progs if p["start_time"] >= current["end_time"]), None)
    return {"programs": [current] + ([nxt] if nxt else [])}


@route("POST", "/channel-manager/url/dynamic")
def dynamic_url(rq):
    chip, sid = need(rq, "dongle_chip_id", "s_id")
    if not dongle_profile(chip)["authorized"]:
        return {"url": "", "message": "This TV dongle is not authorized to watch this channel.", "authorized": False}
    url = load("dynamic_urls.json").get(sid)
    if not url:
        return {"url": "", "message": "No stream is available for this channel (service %s)." % sid, "authorized": False}
    token = hashlib.sha1(("%s:%s:%d" % (chip, sid, time.time() // 3600)).encode()).hexdigest()[:16]
    return {"url": "%s%stoken=%s" % (with_base(url, rq.base), "&" if "?" in url else "?", token), "message": "",
            "authorized": True}


# ---------------------------------------------------------------- channel lists

def channel_xml(group):
    if not re.fullmatch(r"[A-Za-z0-9_-]+", group) or not os.path.isfile(data_file("channels", group + ".xml")):
        fail(404, "no channel list for group %r" % group)
    with open(data_file("channels", group + ".xml"), encoding="utf-8") as f:
        return f.read()


@route("GET", "/iptvch_manager/public/index.php/getxml", key=False)
def getxml(rq):
    text = channel_xml(str(rq.params.get("group", "")))
    if ARGS.empty_channel_lists:   # a server that lists no channels: the list without its <ch> entries
        text = re.sub(r"\s*<ch\b[^>]*/>", "", text)
    return Raw(text.encode(), "text/xml; charset=utf-8")


def all_channels():
    version, channels = 0, []
    for name in sorted(os.listdir(data_file("channels"))):
        if name.endswith(".xml"):
            root = ET.fromstring(channel_xml(name[:-4]))
            version = max(version, int(root.get("version", 0)))
            channels += [dict(ch.attrib) for ch in root.iter("ch")]
    return version, channels


@route("GET", "/channel-manager/version")
def channel_version(rq):
    return {"version": all_channels()[0]}


@route("GET", "/channel-manager/list")
def channel_list(rq):
    version, channels = all_channels()
    return {"version": version, "channels": channels}


@route("GET", "/bouquets/version", key=False)
def bouquet_version(rq):
    return {"version": load("bouquets.json").get("version", 0)}


@route("GET", "/bouquets/list")
def bouquet_list(rq):
    return load("bouquets.json")


# ---------------------------------------------------------------- updates

def version_key(text):
    return tuple(int(n) for n in re.findall(r"\d+", str(text)))


def fits(entry, field, value):
    return str(entry.get(field, "*")) in ("*", str(value))


def file_info(folder, name, base):
    path = data_file("storage", folder, name)
    if not os.path.isfile(path):
        fail(404, "updates.json names a missing file: storage/%s/%s" % (folder, name))
    with open(path, "rb") as f:
        blob = f.read()
    return {"url": "%sstorage/%s/%s" % (base, folder, name), "filesize": str(len(blob)),
            "md5sum": hashlib.md5(blob).hexdigest()}


def firmware_update(rq):
    ver, hw, cid = need(rq, "dongle_sw_version", "dongle_hw_type", "dongle_customer_id")
    kind = str(rq.params.get("updateType", "release"))
    offers = [e for e in load("updates.json").get("firmware", []) if fits(e, "dongle_hw_type", hw)
              and fits(e, "dongle_customer_id", cid) and e.get("updateType", "release") == kind]
    best = max(offers, key=lambda e: version_key(e["dongle_sw_version"]), default=None)
    if not best or version_key(best["dongle_sw_version"]) <= version_key(ver):
        return {"status": "NO_UPDATE", "dongle_sw_version": ver, "dongle_hw_type": hw}
    reply = file_info("dongle-firmware", best["file"], rq.base)
    reply.update(status="UPDATE", change_log=best.get("change_log", ""), dongle_sw_version=best["dongle_sw_version"],
                 dongle_hw_type=hw)
    return reply


route("POST", "/updater/updates/upd")(firmware_update)
route("POST", "/api/operator/updater/updates/upd", key=False)(firmware_update)


@route("POST", "/binary-channel-list/cha")
def binary_channel_list(rq):
    chip, cid, hw = need(rq, "dongle_chip_id", "dongle_customer_id", "dongle_hw_type")
    offers = [e for e in load("updates.json").get("channel_lists", [])
              if fits(e, "dongle_hw_type", hw) and fits(e, "dongle_customer_id", cid)]
    best = max(offers, key=lambda e: version_key(e["version"]), default=None)
    if not best:
        return {"status": "NO_UPDATE", "dongle_hw_type": hw}
    reply = file_info("binary-channel-list", best["file"], rq.base)
    reply.update(status="UPDATE", change_log=best.get("change_log", ""), dongle_hw_type=hw,
                 current_binary_channel_list_version=str(best["version"]))
    return reply


@route("GET", "/update.ini", key=False)
def update_ini(rq):
    dev = load("updates.json").get("dev") or fail(404, "no developer update")
    path = data_file("dev", dev["file"])
    if not os.path.isfile(path):
        fail(404, "updates.json names a missing file: dev/" + dev["file"])
    with open(path, "rb") as f:
        blob = f.read()
    text = "[UPDATE]\nupdateSeq = %s\nupdateMD5 = %s\nupdateSWVer = %s\nupdateSize = %d\nupdateFile = %s\n" % (
        dev["updateSeq"], hashlib.md5(blob).hexdigest(), dev["updateSWVer"], len(blob), dev["file"])
    return Raw(text.encode(), "text/plain; charset=utf-8")


# ---------------------------------------------------------------- app store page (APK update check)

@route("GET", "/store/apps/details", key=False)
def store_page(rq):
    """The store's app page that OnLineAPKInfo reads: the listed version of ?id= (data/store.json), unpaid."""
    pkg = rq.params.get("id", "")
    app = load("store.json").get("apps", {}).get(pkg) or fail(404, "no such app: " + pkg)
    page = "<html><head><title>%s</title></head><body><h1>%s</h1><div>Price: Free</div>" \
           "<div>Current Version</div><div>%s</div></body></html>\n" % (app["name"], app["name"], app["version"])
    return Raw(page.encode(), "text/html; charset=utf-8")


# ---------------------------------------------------------------- VOD, news, adverts

@route("POST", "/movies/get-movies")
def movies(rq):
    return with_base(per_customer("movies", need(rq, "customer_id", "dongle_chip_id")[0]), rq.base)


@route("POST", "/vodpremium/get-all")
def vod_premium(rq):
    return with_base(per_customer("vodpremium", need(rq, "customer_id", "dongle_chip_id")[0]), rq.base)


@route("GET", "/watch", key=False)
def video_site_watch(rq):
    """The video site's watch page (www.youtube.com in ./hosts): the player response that the app's
    YouTube extractor reads, built from data/youtube/videos.json for the requested video id."""
    video = load("youtube", "videos.json").get(rq.params.get("v", ""))
    if video is None:
        fail(404, "no such video: " + rq.params.get("v", ""))
    response = {"videoDetails": {"title": video["title"]},
                "streamingData": {"formats": with_base(video["formats"], rq.base)}}
    page = "<html><body><script>var ytInitialPlayerResponse = %s;</script></body></html>" % json.dumps(response)
    return Raw(page.encode("utf-8"), "text/html")


@route("POST", "/news/get-all")
def news(rq):
    return with_base(per_customer("news", need(rq, "customer_id", "dongle_chip_id")[0]), rq.base)


def random_ad(rq, kind):
    prof = dongle_profile(need(rq, "dongle_chip_id"))
    ads = load("ads.json").get(kind, [])
    if not (prof.get("ads") and prof["authorized"] and ads):
        return {"data": None}
    return {"data": with_base(RNG.choice(ads), rq.base)}


route("POST", "/news/random-banner")(lambda rq: random_ad(rq, "banners"))
route("POST", "/news/random-video")(lambda rq: random_ad(rq, "videos"))


@route("POST", "/news/event")
def ad_event(rq):
    chip, advert, event = need(rq, "dongle_chip_id", "advert_id", "event_type")
    ads = load("ads.json")
    if advert not in [str(a.get("id")) for a in ads.get("banners", []) + ads.get("videos", [])]:
        fail(404, "unknown advert %s" % advert)
    record("ad_events", rq.params)
    return {"status": "success", "message": "%s recorded for advert %s" % (event, advert)}


@route("GET", "/news/page", key=False)
def news_page(rq):
    """The site of a news card (its url_to_site, opened in the app's WebView): a page made from the card."""
    cid, card_id = rq.params.get("customer", "default"), rq.params.get("id", "")
    cards = [c for d in per_customer("news", cid).get("data", []) for c in d.get("cards", [])]
    card = next((c for c in cards if str(c.get("id")) == card_id), None) or fail(404, "no news card " + card_id)
    esc = lambda t: str(t or "").replace("&", "&amp;").replace("<", "&lt;")
    page = "<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p><p>%s</p></body></html>" % (
        esc(card.get("title")), esc(card.get("title")), esc(card.get("description")), esc(card.get("extraText")))
    return Raw(page.encode("utf-8"), "text/html; charset=utf-8")


# ---------------------------------------------------------------- messages and commands

def messages_for(chip, cid):
    read = {str(r.get("message_id")) for r in records("message_reads")}
    out = [{"id": m["id"], "message": m["message"]} for m in load("messages.json", default=[])
           if fits(m, "dongle_chip_id", chip) and fits(m, "customer_id", cid)]
    if not dongle_profile(chip, cid)["authorized"]:
        out.insert(0, {"id": 1000000000 + zlib.crc32(chip.encode()) % 100000000, "message": "REVOKED:" + chip})
    return [m for m in out if str(m["id"]) not in read]


@route("POST", "/dongle-messages/get-messages")
def get_messages(rq):
    return {"messages": messages_for(*need(rq, "dongle_chip_id", "customer_id"))}


@route("POST", "/dongle-messages/message-readed")
def message_read(rq):
    mid = need(rq, "message_id")
    known = [str(m["id"]) for m in load("messages.json", default=[])]
    if mid not in known and not (mid.isdigit() and int(mid) >= 1000000000):
        fail(404, "unknown message %s" % mid)
    record("message_reads", rq.params)
    return {"status": "success", "message": "message %s marked as read" % mid}


@route("POST", "/dongles/commands")
def commands(rq):
    chip = need(rq, "dongle_chip_id")
    done = {str(r.get("command_id")) for r in records("command_executions") if r.get("dongle_chip_id") == chip}
    return {"commands": [{k: c[k] for k in ("id", "command", "trigger_time", "payload") if k in c}
                         for c in load("commands.json", default=[])
                         if fits(c, "dongle_chip_id", chip) and str(c["id"]) not in done]}


@route("POST", "/dongles/commands/executed")
def command_executed(rq):
    chip, cmd, _ = need(rq, "dongle_chip_id", "command_id", "execution_time")
    if cmd not in [str(c["id"]) for c in load("commands.json", default=[]) if fits(c, "dongle_chip_id", chip)]:
        fail(404, "unknown command %s for dongle %s" % (cmd, chip))
    record("command_executions", rq.params)
    return {"status": "success", "message": "command %s executed" % cmd}


# ---------------------------------------------------------------- what the app reports

def stored(kind, *fields):
    def handler(rq):
        need(rq, *fields)
        return {"status": "success", "message": "stored", "id": record(kind, rq.params)}
    return handler


route("POST", "/crash/report")(stored("crash_reports", "cause_of_error"))
route("POST", "/statistics/applications")(stored("app_stats", "dongle_chip_id", "package_name"))
route("POST", "/statistics/channels")(stored("channel_stats", "data"))
route("POST", "/statistics/vods")(stored("vod_stats", "dongle_chip_id", "vod_id"))
route("POST", "/dongles/recordings/sync")(stored("recordings", "dongle_chip_id", "recordings"))


@route("POST", "/logcat", key=False)
def logcat(rq):
    chip = need(rq, "api_key", "dongle_chip_id")[1]
    if "logcat_log_file" not in rq.files:
        fail(400, "missing file part: logcat_log_file")
    name, blob = rq.files["logcat_log_file"]
    saved = "%d_%s_%s" % (time.time() * 1000, re.sub(r"\W", "_", chip), re.sub(r"[^\w.-]", "_", name or "log"))
    with open(state_file("uploads", saved), "wb") as f:
        f.write(blob)
    meta = {k: v for k, v in rq.params.items() if k != "api_key"}
    return {"status": "success", "message": "log stored",
            "id": record("logcat_uploads", dict(meta, file=saved, filename=name, size=len(blob)))}


# ---------------------------------------------------------------- stand-in's own listing

@route("GET", "/_stub/records", key=False)
def list_kinds(rq):
    folder = os.path.join(ARGS.state, "records")
    kinds = sorted(n[:-6] for n in os.listdir(folder) if n.endswith(".jsonl")) if os.path.isdir(folder) else []
    return dict({"registrations": len(registrations())}, **{k: len(records(k)) for k in kinds})


class Raw:
    def __init__(self, blob, ctype):
        self.blob, self.ctype = blob, ctype


def static(rq, root, rel):
    """GET of files under data/ (firmware, channel lists, images, streams, developer firmware)."""
    path = os.path.realpath(os.path.join(data_file(root), rel))
    if not rel or not path.startswith(os.path.realpath(data_file(root)) + os.sep) or not os.path.isfile(path):
        return None
    with open(path, "rb") as f:
        blob = f.read()
    ext = os.path.splitext(path)[1].lower()
    return Raw(blob, {".png": "image/png", ".xml": "text/xml", ".ini": "text/plain", ".json": "application/json",
                ".mp4": "video/mp4", ".m4s": "video/mp4", ".m3u8": "application/vnd.apple.mpegurl",
                ".mpd": "application/dash+xml"}
               .get(ext, "application/octet-stream"))


def dispatch(rq):
    path = rq.route
    entry = ROUTES.get((rq.method, path))
    if entry:
        fn, key = entry
        sent = rq.headers.get("X-Api-Key", "")
        if key and (not sent or (ARGS.api_key and sent != ARGS.api_key)):
            raise Reply(403, {"status": "error", "message": "Invalid API key"})
        return fn(rq)
    if rq.method == "GET":
        if path == "/":
            return Raw(b"stand-in operator servers\n", "text/plain")
        if path.startswith("/_stub/records/"):
            kind = path[len("/_stub/records/"):]
            return registrations() if kind == "registrations" else records(kind)
        for prefix, root in (("/storage/", "storage"), ("/media/", "media")):
            if path.startswith(prefix):
                return static(rq, root, path[len(prefix):]) or fail(404, "no such file: " + path)
        if re.fullmatch(r"/[\w.-]+", path):
            found = static(rq, "dev", path[1:])
            if found:
                return found
    if any(p == path for (_, p) in ROUTES):
        fail(405, "method %s not allowed on %s" % (rq.method, path))
    fail(404, "no such endpoint: %s %s" % (rq.method, path))


# ---------------------------------------------------------------- HTTP plumbing

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "stand-in"

    def handle_any(self, head=False):
        url = urlsplit(self.path)
        self.method, self.route = ("GET" if head else self.command), url.path.rstrip("/") or "/"
        self.params, self.files = dict(parse_qsl(url.query)), {}
        host = self.headers.get("Host") or "127.0.0.1"
        self.base = "%s://%s/" % (self.server.scheme, host)
        try:
            self.read_body()
            result = dispatch(self)
            status = 200
        except Reply as r:
            status, result = r.status, r.body
        except (ValueError, KeyError, TypeError) as e:
            status, result = 500, {"status": "error", "message": "stand-in data error: %r" % e}
        if isinstance(result, Raw):
            blob, ctype = result.blob, result.ctype
        else:
            blob, ctype = json.dumps(result).encode(), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(blob)))
        self.end_headers()
        if not head:
            self.wfile.write(blob)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                raw += self.rfile.read(size) if size else b""
                self.rfile.readline()
                if not size:
                    break
        else:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        if not raw:
            return
        if "json" in ctype:
            try:
                body = json.loads(raw)
            except ValueError:
                fail(400, "body is not JSON")
            if not isinstance(body, dict):
                fail(400, "body is not a JSON object")
            self.params.update(body)
        elif "x-www-form-urlencoded" in ctype:
            self.params.update(parse_qsl(raw.decode("utf-8")))
        elif "multipart/form-data" in ctype:
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
            for part in msg.iter_parts():
                name, payload = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
                if part.get_filename() is not None:
                    self.files[name] = (part.get_filename(), payload)
                else:
                    self.params[name] = payload.decode("utf-8")

    do_GET = do_POST = do_PUT = do_DELETE = lambda self: self.handle_any()
    do_HEAD = lambda self: self.handle_any(head=True)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("Host", "-") if hasattr(self, "headers") else "-", fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads, request_queue_size = True, 64

    def handle_error(self, request, client_address):
        sys.stderr.write("connection from %s failed: %s\n" % (client_address[0], sys.exc_info()[1]))


def host_names(hosts_file):
    names = []
    with open(hosts_file, encoding="utf-8") as f:
        for line in f:
            names += [n for n in line.split("#")[0].split()[1:] if n not in names]
    return names


def tls_context(names):
    folder = os.path.dirname(state_file("tls", "x"))
    cert, key, store, stamp = (os.path.join(folder, n) for n in ("cert.pem", "key.pem", "truststore.p12", "names"))
    want = " ".join(names)
    if not all(map(os.path.isfile, (cert, key, store, stamp))) or open(stamp).read() != want:
        san = ",".join(["DNS:" + n for n in names] + ["IP:127.0.0.1"])
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj",
                        "/CN=stand-in operator servers", "-keyout", key, "-out", cert,
                        "-addext", "subjectAltName=" + san, "-addext", "extendedKeyUsage=serverAuth"],
                       check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stand-in", "-file", cert, "-keystore",
                        store, "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
        with open(stamp, "w") as f:
            f.write(want)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx, store


def main():
    global ARGS, RNG
    p = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    p.add_argument("--host", default="127.0.0.1", help="address to listen on")
    p.add_argument("--https-port", type=int, default=443, help="0 = no HTTPS")
    p.add_argument("--http-port", default="80,11080", help="comma-separated HTTP ports ('' = none)")
    p.add_argument("--data", default=os.path.join(HERE, "data"))
    p.add_argument("--state", default=os.path.join(HERE, "state"))
    p.add_argument("--hosts", default=os.path.join(HERE, "hosts"), help="host names for the certificate")
    p.add_argument("--api-key", default="", help="accept only this X-Api-Key (default: any non-empty key)")
    p.add_argument("--seed", type=int, help="seed for the random advert choice")
    p.add_argument("--empty-channel-lists", action="store_true", help="IPTV/OTT lists (getxml) with no channels")
    ARGS = p.parse_args()
    ARGS.data, ARGS.state = os.path.abspath(ARGS.data), os.path.abspath(ARGS.state)
    RNG = random.Random(ARGS.seed)
    servers = [(int(port), None) for port in ARGS.http_port.split(",") if port.strip()]
    if ARGS.https_port:
        ctx, store = tls_context(host_names(ARGS.hosts))
        servers.append((ARGS.https_port, ctx))
        print("JVM flags: -Djdk.net.hosts.file=%s -Djavax.net.ssl.trustStore=%s -Djavax.net.ssl.trustStoreType=PKCS12 "
              "-Djavax.net.ssl.trustStorePassword=changeit" % (os.path.abspath(ARGS.hosts), store), flush=True)
    threads = []
    for port, ctx in servers:
        srv = Server((ARGS.host, port), Handler)
        srv.scheme = "https" if ctx else "http"
        if ctx:
            srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
        threads.append(threading.Thread(target=srv.serve_forever, daemon=True))
        print("serving %s on %s:%d (data %s, state %s)" % (srv.scheme, ARGS.host, port, ARGS.data, ARGS.state),
              flush=True)
    for t in threads:
        t.start()
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
