#!/usr/bin/env python3
"""Stand-in for the network tuner dongle (a device, not part of the app).

It lets the project's own SDK code run against something on this machine: it listens on TCP 8802 (commands) and
UDP 8800 (stream bulks), answers the packets that the SDK's code visibly sends, in the reply layouts that the SDK's
parsers read, and computes the replies from the sample files in --data (dongle.json, channels.json, epg.json,
transponders.json, cas/*.xml, sample.ts). What a device keeps across restarts (channel list after a scan, PIN,
maturity level, firmware version after an update, deleted mails) goes into --state; a factory reset clears it.

Wire form (from the SDK's transport and message builders): a command is a 15-byte block 'USBC' tag length(BE)
flags 0 16, then a 16-byte command block (opcode 'APIX' id params), then any OUT data; the reply is the asked-for
data (+64 extra status bytes after a 48128-byte stream bulk) and a 13-byte status block 'USBS' tag residue status.
The SDK hides many of its command blocks (empty byte arrays). Those arrive short, headless or not at all, so the
stand-in answers them by what it sees: a block without its command part by the reply length it asks for, a short
headless packet by its length and values, and a step that always follows another (connect handshake, dongle info
after it, data after a length, firmware progress after the last block, scan status after the scan start) by order
in the session; such a step that arrives as no bytes at all is answered when the line stays quiet for --gap
seconds. Anything it can't place gets a failed status (bit 0), never a made-up success.

Start: python3 stubs/dongle/dongle.py --data stubs/dongle/data   (--help for the options)
"""
import argparse
import json
import os
import select
import socket
import struct
import sys
import threading
import time

TAG = b'\xa0\xcb\x03\x37'
BULK = 48128
TYPE_BYTE = {'TYPE_DVB_C_ANNEX_AC': 0x3A, 'TYPE_DVB_C_ANNEX_B': 0xBA, 'TYPE_DVB_ATSC_J83': 0xDA}


def be(n, width):
    return int(n).to_bytes(width, 'big')


def csw(status=0, residue=0, tag=TAG):
    return b'USBS' + tag + be(residue, 4) + bytes([status & 0xFF])


def esc(v):
    return str(v).replace('&', '&amp;').replace('"', '&quot;').replace('<', '&lt;').replace('>', '&gt;')


def attrs(d, skip=()):
    return ' '.join('%s="%s"' % (k, esc(v)) for k, v in d.items() if k not in skip)


def mjd_now(now=None):
    now = time.time() if now is None else now
    return int(now // 86400) + 40587, int((now % 86400) * 1000)


# ---------------------------------------------------------------- a tiny transport stream
def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


def ts_packet(pid, payload, cc=0, start=True):
    head = bytes([0x47, (0x40 if start else 0) | (pid >> 8) & 0x1F, pid & 0xFF, 0x10 | (cc & 0x0F)])
    body = (b'\x00' + payload) if start else payload
    return head + body + b'\xff' * (184 - len(body))


def section(table_id, ext, body):
    sec = bytes([table_id]) + be(0xB000 | (len(body) + 9), 2) + be(ext, 2) + b'\xc1\x00\x00' + body
    return sec + be(crc32_mpeg(sec), 4)


def make_ts(path, packets=16):
    """PAT (program 1 -> PMT PID 0x100), PMT (MPEG-2 video 0x101, MPEG audio 0x102), then null packets."""
    pat = ts_packet(0, section(0x00, 1, be(1, 2) + be(0xE100, 2)))
    pmt = ts_packet(0x100, section(0x02, 1, be(0xE101, 2) + b'\xf0\x00'
                                   + b'\x02' + be(0xE101, 2) + b'\xf0\x00' + b'\x03' + be(0xE102, 2) + b'\xf0\x00'))
    null = b'\x47\x1f\xff\x10' + b'\xff' * 184
    with open(path, 'wb') as f:
        f.write(pat + pmt + null * (packets - 2))


# ---------------------------------------------------------------- the device
class Dongle:
    def __init__(self, data_dir, state_file, overrides):
        self.dir, self.state_file, self.lock = data_dir, state_file, threading.RLock()
        self.info = self._json('dongle.json', {})
        for k, v in overrides.items():
            self.info[k] = v
        self.data_channels = self._json('channels.json', {'version': 1, 'channels': []})
        self.epg = self._json('epg.json', {})
        self.transponders = self._json('transponders.json', [])
        self.state = {}
        if state_file and os.path.exists(state_file):
            with open(state_file) as f:
                self.state = json.load(f)
        self.owner = None
        self.tuner = {}
        self.standby = False
        self.scan = None          # {'tps': [...], 'done': n}
        self.scan_result = None   # channels found by the last scan, until asked for
        self.fw = None
        self.cas_event = None     # (mode, code, text) raised by the last PIN / maturity command
        self.cas_pending = None   # data reply of the last F8 00 / F8 10 length
        self.ts = self._ts()
        self.ts_pos = 0

    def _json(self, name, default):
        p = os.path.join(self.dir, name)
        if not os.path.exists(p):
            return default
        with open(p) as f:
            return json.load(f)

    def _ts(self):
        p = os.path.join(self.dir, self.info.get('ts_file', 'sample.ts'))
        data = open(p, 'rb').read() if os.path.exists(p) else b''
        data = data[:len(data) // 188 * 188]
        return data or b'\x47\x1f\xff\x10' + b'\xff' * 184

    def save(self):
        if self.state_file:
            with open(self.state_file, 'w') as f:
                json.dump(self.state, f, indent=1)

    def factory_reset(self):
        self.state = {}
        if self.state_file and os.path.exists(self.state_file):
            os.remove(self.state_file)

    # -------------------------------------------------------- values
    def proto(self):
        return int(self.info.get('usb_protocol', 2))

    def sw_version(self):
        return self.state.get('sw_version', self.info.get('sw_version', [1, 0, 0, 0]))

    def pin(self):
        return int(self.state.get('pin', self.info.get('cas_pin', 1234)))

    def maturity(self):
        return int(self.state.get('maturity', self.info.get('cas_maturity', 2)))

    def channels(self):
        if 'channels' in self.state:
            return self.state['channels'], self.state.get('list_version', 1)
        return self.data_channels.get('channels', []), self.data_channels.get('version', 1)

    def current(self):
        chans, _ = self.channels()
        idx = self.state.get('prog_idx')
        for c in chans:
            if idx is None or int(c.get('prog_idx', 0)) == idx:
                return c
        return None

    # -------------------------------------------------------- reply bodies
    def connect_info(self, busy):
        """12 bytes; the SDK reads [0] != 0, [2] client present, [3] tuner type, [4..7] chip id, [8..11]."""
        i = self.info
        return (bytes([1, 0, 1 if busy else 0, TYPE_BYTE.get(i.get('tuner_type'), 0)])
                + be(i.get('chip_id', 0), 4) + be(i.get('tuner_id', 0), 4))

    def info32(self):
        i = self.info
        sw = self.sw_version()
        day, ms = divmod(int(i.get('build_time', 1735300800)), 86400)
        tz = int(i.get('build_tz_half_hours', 0))
        spec = (0x80 if i.get('fw_cck') else 0) | (0x40 if i.get('fw_fixed') else 0) | (self.proto() & 0x0F)
        return (b'\xfa\x00' + bytes([TYPE_BYTE.get(i.get('tuner_type'), 0), i.get('customer', 0), i.get('hw_version', 0)])
                + bytes(sw[:4]) + be(i.get('loader_version', 0), 2) + bytes([i.get('cas_type', 0), i.get('update_type', 0)])
                + be(i.get('serial', 0), 8) + bytes([i.get('customer_variation', 0)]) + be(i.get('svn_revision', 0), 2)
                + be(day + 40587, 2) + bytes([ms // 3600, ms // 60 % 60, ms % 60, (0x80 | -tz) if tz < 0 else tz, spec])
                + bytes([1 if i.get('model_name') else 0]))

    def model51(self):
        i = self.info
        return (b'\xfa\x07\x01' + i.get('model_name', '').encode()[:32].ljust(32, b'\0') + be(i.get('chip_id', 0), 4)
                + self.state.get('fw_name', i.get('fw_name', '')).encode()[:12].ljust(12, b' '))

    NET_FLAGS = ['connection_status', 'default_channel_list', 'network_dongle', 'new_way_cbw', 'manual_multicast_scan',
                 'clear_fta_stream', 'sat_ntp_list', 'pvr', 'sat_setup', 'tcp_streaming', 'zapper_mode', 'advert',
                 'adb_allow', 'ota', 'dcss_static', None, 'dongle_update_dev', 'manual_tp_input']

    def net480(self, client_ip):
        i, n = self.info, self.info.get('network', {})
        mac = bytes(int(x, 16) for x in n.get('mac', '00:25:ff:00:00:01').split(':'))
        ip = socket.inet_aton(n.get('ip', '127.0.0.1'))
        nib = bytes((int(n.get(k, 0)) & 0x0F) if k else 0 for k in self.NET_FLAGS)
        return (b'\xfa\x08' + mac + ip + socket.inet_aton(client_ip) + nib).ljust(480, b'\0')

    def xml_data(self, cmd, xml, group=0xF6):
        return bytes([group, cmd]) + xml.encode('utf-8') + b'\0'

    def length(self, cmd, data, four, version=None, group=0xF6):
        n = len(data)
        body = bytes([group, cmd]) + (be(n, 4) if four else be(n, 2))
        return body + (be(version, 2) if version is not None else b'')

    def chlist_xml(self, chans=None, version=None):
        if chans is None:
            chans, version = self.channels()
        if not chans:
            return '<ch_List>\n</ch_List>'
        rows = ''.join('<ch %s/>\n' % attrs(c, ('ts',)) for c in chans)
        return '<ch_List>\n<chList version="%d">\n%s</chList>\n</ch_List>' % (version or 1, rows)

    def events(self, prog_idx):
        """Sample events of a channel laid end to end from the start of this hour (dongle time)."""
        tz = int(self.info.get('time_zone_minutes', 0)) * 60
        t = (int(time.time()) + tz) // 3600 * 3600
        out = []
        for n, e in enumerate(self.epg.get(str(prog_idx), [])):
            dur = int(e.get('dur_min', 30)) * 60
            out.append(dict(e, id=e.get('id', n + 1), start=t, dur=dur))
            t += dur
        return out

    @staticmethod
    def hhmm(sec):
        return '%02d:%02d' % (sec // 3600 % 24, sec // 60 % 60)

    def epg_xml(self):
        parts = []
        for c in self.channels()[0]:
            ev = ''.join('<evt id="%d" des="%s" date="%d" time="%s" dur="%s"/>\n'
                         % (e['id'], esc(e.get('des', '')), e['start'] // 86400 + 40587, self.hhmm(e['start']),
                            self.hhmm(e['dur'])) for e in self.events(c.get('prog_idx', 0)))
            parts.append('<ch prog_idx="%s" ts_id="%s">\n%s</ch>\n' % (c.get('prog_idx', 0), c.get('ts_id', 0), ev))
        return '<epg_List>\n%s</epg_List>' % ''.join(parts)

    # -------------------------------------------------------- scan
    def start_scan(self):
        tps = self.transponders
        f = self.tuner.get('freq')
        if f and any(int(t.get('freq', 0)) == f for t in tps):
            tps = [t for t in tps if int(t.get('freq', 0)) == f]
        self.scan, self.scan_result = {'tps': tps, 'done': 0}, None

    def status17(self, step_scan=False):
        s, cur = self.scan, self.current()
        tp, running, progress, tv, radio = {}, 0, 0, 0, 0
        if s is not None:
            if step_scan and s['done'] < len(s['tps']):
                s['done'] += 1
            tps = s['tps'][:s['done']]
            found = [c for t in tps for c in t.get('channels', [])]
            tv = sum(1 for c in found if c.get('chType', 'TV').upper() != 'RADIO')
            radio, running = len(found) - tv, 1 if s['done'] < len(s['tps']) else 0
            progress = 100 if not s['tps'] else s['done'] * 100 // len(s['tps'])
            tp = tps[-1] if tps else {}
            if not running:
                self._finish_scan()
        else:
            tp = {'freq': (cur or {}).get('freq', 0), 'sr': (cur or {}).get('sym', 0), 'mode': (cur or {}).get('qam', 0)}
        sig = self.info.get('signal', {})
        lock = 0 if self.standby or not tp.get('freq') else 1
        return (b'\xf6\x02' + bytes([lock, sig.get('agc', 70) if lock else 0, sig.get('snr', 30) if lock else 0,
                                     running, progress]) + be(tp.get('freq', 0), 3) + be(tp.get('sr', 0), 2)
                + bytes([tp.get('mode', 0) & 0xFF]) + be(tv, 2) + be(radio, 2))

    def _finish_scan(self):
        if self.scan is None:
            return
        found, n = [], 0
        for t in self.scan['tps']:
            for c in t.get('channels', []):
                n += 1
                found.append(dict(c, prog_idx=n, freq=c.get('freq', t.get('freq', 0))))
        version = self.channels()[1] + 1
        self.scan, self.scan_result = None, found
        self.state['channels'], self.state['list_version'] = found, version
        self.save()

    # -------------------------------------------------------- stream
    def bulk(self, seq):
        out = bytearray()
        while len(out) < BULK:
            take = self.ts[self.ts_pos:self.ts_pos + BULK - len(out)]
            out += take
            self.ts_pos = (self.ts_pos + len(take)) % len(self.ts)
        day, ms = mjd_now()
        extra = bytes([1, 0, 0, 0, 1]) + be(day, 2) + be(ms, 4) + b'\0' + bytes([seq & 0xFF, 0])
        status = 0x02 if self.standby else (0x20 if int((self.current() or {}).get('fta', 1)) == 0 else 0)
        return bytes(out) + extra.ljust(64, b'\0') + csw(status)

    # -------------------------------------------------------- CAS
    def cas_xml(self, name):
        p = os.path.join(self.dir, 'cas', name)
        return open(p, encoding='utf-8').read().strip() if os.path.exists(p) else None

    def mailbox(self):
        import xml.etree.ElementTree as ET
        text = self.cas_xml('mailbox.xml') or '<mailbox/>'
        root = ET.fromstring(text)
        deleted = set(self.state.get('deleted_mail', []))
        for m in list(root.iter('mail')):
            if int(m.get('seq_num', '0')) in deleted:
                for parent in root.iter():
                    if m in list(parent):
                        parent.remove(m)
        return ET.tostring(root, encoding='unicode'), root

    def cas_mmi(self, status, sub):
        """F8 00 status sub: (mode, extra, data reply) for the F8 01 that follows."""
        if status == 0:
            xml = self.cas_xml('about.xml')
        elif status == 1:
            if self.cas_event is None:
                return 1, 0, b'\xf8\x01\x01\x00'
            mode, code, _ = self.cas_event
            self.cas_event = None
            return mode, 0, bytes([0xF8, 0x01, mode, code]) + b'\0'
        elif status == 2:
            xml = self.mailbox()[0]
        else:
            xml = self.cas_xml('mail_%d.xml' % status)
        if xml is None:
            return None
        return 0, 0, self.xml_data(0x01, xml, 0xF8)

    def cas_pin(self, old, new):
        if old == 0:   # PIN entry: a wrong PIN raises an MMI message, a right one nothing
            self.cas_event = None if new == self.pin() else (1, 5, '')
        elif old != self.pin():
            self.cas_event = (1, 7, '')
        else:
            self.state['pin'] = new
            self.save()
            self.cas_event = (1, 8, '')
        return self.cas_event is not None

    def cas_maturity(self, pin, level):
        if pin != self.pin():
            self.cas_event = (1, 5, '')
        else:
            if level in (1, 2, 4, 8):
                self.state['maturity'] = level
                self.save()
            self.cas_event = (1, 6, '')
        return True


# ---------------------------------------------------------------- one TCP client
class Session:
    def __init__(self, dongle, sock, addr, gap, push):
        self.d, self.sock, self.addr, self.gap, self.push = dongle, sock, addr, gap, push
        self.buf = b''
        self.pending = []   # replies that follow by order; each a bytes or a callable giving bytes
        self.closing = False

    def log(self, msg):
        if VERBOSE:
            print('[%s:%d] %s' % (self.addr[0], self.addr[1], msg), file=sys.stderr, flush=True)

    def send(self, data):
        self.sock.sendall(data() if callable(data) else data)

    def run(self):
        d = self.d
        with d.lock:
            busy = d.owner is not None
        if busy:   # answers the connect request with 'occupied', then hangs up
            self.pending, self.closing = [d.connect_info(True) + csw()], True
        else:
            self.pending = [lambda: self.d.connect_info(False) + csw(), self._claim]
        try:
            while True:
                pkt = self.read_packet()
                if pkt is None:
                    break
                with d.lock:
                    replies = self.handle(pkt)
                for r in replies:
                    self.send(r)
        except (OSError, ValueError) as e:
            self.log('closed: %s' % e)
        finally:
            with d.lock:
                if d.owner is self:
                    d.owner = None
            self.sock.close()

    def _claim(self):
        d = self.d
        with d.lock:
            if d.owner is None:
                d.owner = self
            ok = d.owner is self
        self.log('connect handshake: %s' % ('accepted' if ok else 'occupied'))
        if ok:   # then the secure service asks for the dongle info, and its model and network parts
            chain = [lambda: d.info32() + csw()]
            if d.info.get('model_name'):
                chain.append(lambda: d.model51() + csw())
                if int(d.info.get('svn_revision', 0)) >= 0x37C7:
                    chain.append(lambda: d.net480(self.addr[0]) + csw())
            self.pending += chain
        return bytes([1, 0, 0 if ok else 1, 0]) + csw()

    # -------------------------------------------------------- framing
    def _recv(self, timeout):
        r, _, _ = select.select([self.sock], [], [], timeout)
        if not r:
            return False
        chunk = self.sock.recv(1 << 20)
        if not chunk:
            raise ValueError('peer closed')
        self.buf += chunk
        return True

    def _need(self, n):
        while len(self.buf) < n:
            if not self._recv(5.0):
                raise ValueError('short packet')

    def _take(self, n):
        out, self.buf = self.buf[:n], self.buf[n:]
        return out

    def read_packet(self):
        while not self.buf:
            if self.closing and not self.pending:
                return None
            if self.pending and self.push:
                if not self._recv(self.gap):   # an empty request leaves no bytes: answer by order
                    self.log('quiet line: sending the step that follows')
                    self.send(self.pending.pop(0))
                    continue
            else:
                self._recv(None)
        b = self.buf
        if b[:4] == b'USBC':
            self._need(15)
            dlen, flags = int.from_bytes(self.buf[8:12], 'big'), self.buf[12]
            tag = self.buf[4:8]
            if len(self.buf) < 31:
                self._recv(0.05)
            if self.buf[16:20] == b'APIX' and len(self.buf) >= 31:
                head = self._take(31)
                payload = b''
                if not flags & 0x80 and dlen:
                    self._need(dlen)
                    payload = self._take(dlen)
                return ('cdb', head[15:], dlen if flags & 0x80 else 0, payload, tag)
            self._take(15)
            if flags & 0x80:
                return ('in', dlen, tag)
            self._need(8)
            n = int.from_bytes(self.buf[4:8], 'big')
            self._need(8 + n)
            blk = self._take(8 + n)
            return ('block', blk[:8], blk[8:], tag)
        if len(b) >= 5 and b[1:5] == b'APIX':
            self._need(16)
            return ('cdb', self._take(16), None, b'', TAG)
        while self._recv(0.03):   # a headless packet: what arrives in one go
            pass
        return ('raw', self._take(len(self.buf)))

    # -------------------------------------------------------- commands
    def handle(self, pkt):
        d, kind = self.d, pkt[0]
        if kind == 'raw':
            return self.handle_raw(pkt[1])
        self.pending = []   # the SDK sent something it names: no step by order is awaited any more
        if kind == 'cdb':
            return self.handle_cdb(*pkt[1:])
        if kind == 'in':
            return self.handle_in(pkt[1], pkt[2])
        hdr, data, tag = pkt[1:]
        idx, count, n = int.from_bytes(hdr[:2], 'big'), int.from_bytes(hdr[2:4], 'big'), int.from_bytes(hdr[4:8], 'big')
        if d.fw is None or count == 0:
            self.log('data block %d/%d (%d bytes) without a transfer: refused' % (idx, count, n))
            return [csw(1, 0, tag)]
        d.fw['blocks'][idx] = len(data)
        d.fw['got'] += len(data)
        self.log('firmware block %d/%d, %d bytes' % (idx + 1, count, n))
        if idx == count - 1:
            ok = d.fw['got'] == d.fw['size'] and len(d.fw['blocks']) == count
            if ok:
                d.state['sw_version'] = d.info.get('update_sw_version', d.sw_version())
                d.state['fw_size'] = d.fw['size']
                d.save()
            steps = [(1, 100), (2, 50), (2, 100), (3, 50), (3, 100)] if ok else [(1, 0)]
            self.pending = [b'\xfa\x06' + bytes([0 if ok else 1, st, pc]) + b'\0' * 3 + csw() for st, pc in steps]
            d.fw = None
        return [csw(0, 0, tag)]

    def handle_raw(self, b):
        d = self.d
        if len(b) == 8:
            a, c = int.from_bytes(b[:4], 'big'), int.from_bytes(b[4:], 'big')
            if c >= 0x10000:   # firmware start: image size, block size
                d.fw = {'size': a, 'block': c, 'blocks': {}, 'got': 0}
                self.pending = []
                self.log('firmware transfer start: %d bytes in blocks of %d' % (a, c))
                return [csw()]
            self.pending = []
            ev = d.cas_pin(a, c)
            self.log('CAS PIN %s: %s' % ('check' if a == 0 else 'change', d.cas_event))
            return [csw(0x10 if ev else 0)]
        if len(b) == 5:
            self.pending = []
            d.cas_maturity(int.from_bytes(b[:4], 'big'), b[4])
            self.log('CAS maturity level %d: %s' % (b[4], d.cas_event))
            return [csw(0x10)]
        if len(b) == 4 and b[1:] == b'\0\0\0':
            seqs = [int(m.get('seq_num', '0')) for m in d.mailbox()[1].iter('mail')]
            self.pending = []
            if b[0] in seqs:
                d.state.setdefault('deleted_mail', []).append(b[0])
                d.save()
                self.log('mail %d deleted' % b[0])
                return [csw()]
            return [csw(1)]
        if self.pending:
            self.log('unnamed %d-byte request: the step that follows' % len(b))
            return [self.pending.pop(0)]
        if self.closing:
            return []
        self.log('unknown %d-byte packet %s: failed status' % (len(b), b[:16].hex()))
        return [csw(1)]

    def handle_cdb(self, cdb, in_len, payload, tag):
        d, op, cid = self.d, cdb[0], cdb[5]
        self.log('command %02X %02X %s' % (op, cid, cdb[6:].hex()))
        if op == 0xF6 and cid == 0x01:
            typ = cdb[6] & 0x0F
            if typ == 7:
                d.tuner = {'type': 7, 'ip': socket.inet_ntoa(cdb[8:12]), 'port': int.from_bytes(cdb[12:14], 'big')}
            elif typ == 0 and cdb[7] == 4 and not any(cdb[8:14]):
                d.standby, d.scan = True, None
                return [b'\xf6\x04' + csw(0x02, 0, tag)]
            else:
                d.tuner = {'type': typ, 'mode': cdb[7], 'bw': cdb[8], 'sr': int.from_bytes(cdb[9:11], 'big'),
                           'freq': int.from_bytes(cdb[11:14], 'big'), 'opts': cdb[6] >> 4}
            d.standby = False
            return [b'\xf6\x01' + csw(0, 0, tag)]
        if op == 0xF6 and cid in (0x07, 0x08, 0x09, 0x13):
            d.state.setdefault('sat', {})['%02x' % cid] = cdb[6:].hex()
            return [bytes([0xF6, cid]) + csw(0, 0, tag)]
        if op == 0xF6 and cid == 0x10:
            d.start_scan()
            self.log('scan over %d transponder(s)' % len(d.scan['tps']))
            # then the SDK polls the tuner status (17 bytes) until the scan is done: one transponder a poll
            self.pending = [lambda: d.status17(True) + csw() for _ in range(len(d.scan['tps']) or 1)]
            return [b'\xf6\x10' + csw(0, 0, tag)]
        if op == 0xF6 and cid == 0x03:   # the transport names F6 03 a disconnect
            UDP_SEQ[0] = 0
            return [b'\0' * (in_len or 0) + csw(0, 0, tag)]
        if op == 0xF8 and cid == 0x00 and in_len:
            r = d.cas_mmi(cdb[6], cdb[7])
            if r is None:
                return [b'\0' * in_len + csw(1, in_len, tag)]
            mode, extra, data = r
            d.cas_pending = data
            return [(bytes([0xF8, 0x00, mode, extra]) + (be(len(data), 4) if d.proto() == 2 else be(len(data), 2)))
                    .ljust(in_len, b'\0')[:in_len] + csw(0, 0, tag)]
        if op == 0xF8 and cid == 0x01 and d.cas_pending is not None:
            data, d.cas_pending = d.cas_pending, None
            return [data + csw(0, 0, tag)]
        if op == 0xFA and cid == 0x0C:
            d.state['ota_versions'] = cdb[6:].hex()
            d.save()
            return [b'\0' * (in_len or 0) + csw(0, 0, tag)]
        self.log('unknown command block: failed status')
        if in_len:
            return [b'\0' * in_len + csw(1, in_len, tag)]
        return [csw(1, 0, tag)]

    def handle_in(self, n, tag):
        """A command header with no command block: the reply length it asks for tells what it is."""
        d, v2 = self.d, self.d.proto() == 2
        four = v2
        if n == (8 if v2 else 6):   # channel list length, then its data
            data = d.xml_data(0x21, d.chlist_xml())
            reply = d.length(0x20, data, four, d.channels()[1])
            self.log('channel list length %d' % len(data))
        elif n == (6 if v2 else 4):
            if d.scan is not None:
                while d.scan is not None:
                    d.status17(True)
            if d.scan_result is not None:   # scan list length, then the list the scan found
                data = d.xml_data(0x12, d.chlist_xml(d.scan_result, d.channels()[1])) if d.scan_result else b''
                d.scan_result = None
                reply = d.length(0x11, data, four)
                self.log('scan list length %d' % len(data))
            else:                           # EPG length, then the guide of every channel
                data = d.xml_data(0x31, d.epg_xml())
                reply = d.length(0x30, data, four)
                self.log('EPG length %d' % len(data))
        elif n == (7 if v2 else 5):         # CAS status length (subscriptions, entitlements, events)
            xml = d.cas_xml('status.xml')
            if xml is None:
                return [b'\0' * n + csw(1, n, tag)]
            data = d.xml_data(0x01, xml, 0xF8)
            reply = bytes([0xF8, 0x10, 0]) + (be(len(data), 4) if v2 else be(len(data), 2))
            self.log('CAS status length %d' % len(data))
        else:
            self.log('header asking %d bytes: unknown, failed status' % n)
            return [b'\0' * n + csw(1, n, tag)]
        if len(data) > 0:
            self.pending = [data + csw()]
        return [reply.ljust(n, b'\0')[:n] + csw(0, 0, tag)]


# ---------------------------------------------------------------- servers
VERBOSE = False
UDP_SEQ = [0]


def serve_udp(dongle, host, port):
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_SNDBUF, 1 << 20)
    s.bind((host, port))
    while True:
        req, addr = s.recvfrom(65535)
        with dongle.lock:   # the only thing the SDK sends here is the stream read: one bulk back
            UDP_SEQ[0] = UDP_SEQ[0] % 255 + 1
            bulk = dongle.bulk(UDP_SEQ[0])
        s.sendto(bulk, addr)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description='Stand-in network tuner dongle (TCP 8802 commands, UDP 8800 stream).')
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--data', default=os.path.join(here, 'data'), help='folder of the sample files')
    ap.add_argument('--state', default=None, help='JSON file of what the device keeps (default: none kept)')
    ap.add_argument('--tcp-port', type=int, default=8802)
    ap.add_argument('--udp-port', type=int, default=8800)
    ap.add_argument('--set', action='append', default=[], metavar='KEY=JSON',
                    help='override a dongle.json field, e.g. --set chip_id=750000170')
    ap.add_argument('--gap', type=float, default=0.3, help='quiet seconds after which a step that follows is sent')
    ap.add_argument('--no-push', action='store_true', help='never send a following step on a quiet line')
    ap.add_argument('--factory-reset', action='store_true', help='clear the state file and exit')
    ap.add_argument('--make-ts', metavar='FILE', help='write the sample transport stream and exit')
    ap.add_argument('-v', '--verbose', action='store_true')
    a = ap.parse_args()
    global VERBOSE
    VERBOSE = a.verbose
    if a.make_ts:
        make_ts(a.make_ts)
        return
    overrides = {}
    for kv in a.set:
        k, _, v = kv.partition('=')
        try:
            overrides[k] = json.loads(v)
        except ValueError:
            overrides[k] = v
    dongle = Dongle(a.data, a.state, overrides)
    if a.factory_reset:
        dongle.factory_reset()
        return
    threading.Thread(target=serve_udp, args=(dongle, a.host, a.udp_port), daemon=True).start()
    srv = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((a.host, a.tcp_port))
    srv.listen(4)
    print('dongle stand-in on %s tcp %d udp %d, data %s' % (a.host, a.tcp_port, a.udp_port, a.data), flush=True)
    try:
        while True:
            c, addr = srv.accept()
            c.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
            threading.Thread(target=Session(dongle, c, addr, a.gap, not a.no_push).run, daemon=True).start()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
