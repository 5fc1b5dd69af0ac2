#!/usr/bin/env python3
"""Writes the placeholder assets (src/main/assets) and sounds (src/main/res/raw) of the game.

Plain shapes, words and tones only. The byte layouts are the ones the readers parse:
image sheets - AssetBank.loadImage; pak/<n>.chr - AssetBank.loadSprite; ACT.bin - CardHelper.decodeStep;
misc.dat, color.dat - GameRenderer init; msg1.bin - Scene.POK and InputController.decodeUtf8.
All numbers are little-endian; PNGs are 8-bit palette images (AssetBank.decodeImage recolours PLTE).
Run: python3 tools/make_assets.py
"""
import math
import os
import struct
import zlib

MAIN = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main')
# palette index: 0 clear, 1 black, 2 white, 3 grey, 4 dark grey, 5 red, 6 green, 7 blue, 8 yellow, 9 table green,
# 10 navy, 11 purple, 12 orange, 13 teal, 14 brown, 15 pink, 16 dark purple, 17 dark teal, 18 dark brown
PAL = [0, 0, 0xffffff, 0x808080, 0x303030, 0xe04040, 0x20a040, 0x3060d0, 0xf0d020, 0x0a5a2a,
       0x182848, 0x8040a0, 0xe08020, 0x20a0a0, 0x805030, 0xf080c0, 0x301840, 0x104040, 0x302010]
T, K, W, G, D, R, GR, B, Y, TB, NV, P, O, TL, BR, PK, DP, DT, DB = range(19)
CC = [B, R, GR, P, O, TL, BR, PK]  # colour of character v is CC[(v - 1) % 8]
# 3x5 pixel font: five octal digits a glyph, one a row (4 = left, 2 = middle, 1 = right pixel)
FONT = dict(zip('0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-+. ', (
    '75557 26227 71747 71317 55711 74717 74757 71122 75757 75717 25755 65656 34443 65556 74647 74644 34553 '
    '55755 72227 11152 55655 44447 57755 65555 25552 65644 25563 65655 34216 72222 55557 55552 55775 55255 '
    '55222 71247 00700 02720 00002 00000').split()))
SUITS = [(4, 14, 31, 4, 14), (10, 31, 31, 14, 4), (4, 14, 31, 14, 4), (14, 27, 31, 4, 14)]  # 5x5 shapes


class Img:
    def __init__(self, w, h, c=T):
        self.w, self.h, self.p = w, h, bytearray([c]) * (w * h)

    def rect(self, x, y, w, h, c):
        for yy in range(max(y, 0), min(y + h, self.h)):
            self.p[yy * self.w + max(x, 0):yy * self.w + min(x + w, self.w)] = bytes([c]) * (min(x + w, self.w) - max(x, 0))

    def box(self, x, y, w, h, c, t=1):
        for r in ((x, y, w, t), (x, y + h - t, w, t), (x, y, t, h), (x + w - t, y, t, h)):
            self.rect(*r, c)

    def glyph(self, rows, bw, x, y, s, c):
        for j, row in enumerate(rows):
            for i in range(bw):
                if row >> (bw - 1 - i) & 1:
                    self.rect(x + i * s, y + j * s, s, s, c)

    def text(self, word, cx, cy, c, w, h, s=None):
        s = s or max(1, min(4, (w - 4) // max(1, 4 * len(word) - 1), (h - 2) // 5))
        x = int(cx - (4 * len(word) - 1) * s / 2)
        for ch in word:
            self.glyph([int(d) for d in FONT[ch]], 3, x, int(cy - 5 * s / 2), s, c)
            x += 4 * s


def cell(w, h, bg, words=(), fg=W, vert=0, edge=K):
    """w x h image cut into len(words) equal cells (vertical strip if vert), each filled and labelled."""
    m, n = Img(w, h, bg), max(1, len(words))
    cw, chh = (w, h // n) if vert else (w // n, h)
    for i in range(n):
        x, y = (0, i * chh) if vert else (i * cw, 0)
        if edge is not None:
            m.box(x, y, cw, chh, edge)
        if words:
            m.text(words[i], x + cw / 2, y + chh / 2, fg, cw, chh)
    return m


def ring(w, h, c, word=None):
    m = Img(w, h)
    m.box(0, 0, w, h, c, 3)
    if word:
        m.rect(3, h // 2 - 10, w - 6, 20, c)
        m.text(word, w / 2, h / 2, K, w - 6, 20)
    return m


def png(m):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = b''.join(b'\0' + m.p[y * m.w:(y + 1) * m.w] for y in range(m.h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', m.w, m.h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in PAL)) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def cards():
    """Image 4: card faces, column = rank (card % 13, 0 = ace), row = suit (card / 13), cells 66 x 90."""
    m = Img(858, 360, W)
    for s in range(4):
        for r in range(13):
            x, y, c = r * 66, s * 90, (K, R, B, GR)[s]
            m.box(x, y, 66, 90, G, 2)
            m.text(('A', '2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K')[r], x + 33, y + 24, c, 0, 0, 4)
            m.glyph(SUITS[s], 5, x + 21, y + 50, 5, c)
    return m


def images():
    digits = list('0123456789+-.')
    im = {1: Img(480, 320, K), 2: cell(100, 100, O, ['START'] * 2, K, 1), 3: cell(240, 80, NV, ['LOGO']), 4: cards(),
          6: Img(480, 320, D), 9: cell(100, 30, R, ['NO']), 10: cell(108, 60, GR, ['OK'] * 2, W, 1),
          11: Img(480, 320, TB), 13: cell(37, 32, D), 16: cell(156, 15, T, digits, Y, 0, None),
          18: Img(216, 36, NV), 20: cell(100, 40, D, ['BTN-L']), 22: cell(66, 90, B, (), W, 0, W),
          27: Img(144, 18, W), 34: cell(260, 40, NV), 43: cell(234, 21, T, digits, W, 0, None),
          44: cell(221, 20, T, digits, W, 0, None), 45: cell(156, 14, T, digits, W, 0, None),
          46: cell(34, 17, T, ['V', 'V'], Y, 0, None), 53: cell(42, 25, G, ['UP', 'DN']), 56: cell(40, 54, B, (), W, 0, W),
          58: cell(104, 11, T, digits, W, 0, None), 60: cell(60, 30, O, ['MENU'], K), 61: cell(234, 21, T, digits, R, 0, None),
          62: cell(234, 21, T, digits, Y, 0, None), 65: cell(20, 32, D), 67: cell(34, 20, NV, ['LV']),
          68: cell(60, 25, R, ['NOW']), 72: ring(90, 60, O), 73: ring(120, 60, Y), 74: ring(120, 60, TL),
          75: Img(16, 16, W), 76: Img(16, 16, W), 77: ring(100, 40, Y), 78: cell(150, 30, NV, ['RESULT']),
          80: cell(20, 30, Y), 81: Img(480, 300, NV), 82: cell(96, 96, R, ['VS'] * 2, W, 1), 84: cell(100, 40, D, ['BACK']),
          86: cell(300, 20, G, ['VOLUME']), 87: Img(200, 30, P), 100: Img(24, 60, P), 101: cell(200, 30, NV, ['SELECT']),
          102: cell(125, 45, BR), 123: cell(100, 25, NV, ['SOUND']), 125: cell(100, 40, GR, ['OK']), 127: cell(100, 40, D),
          131: cell(232, 32, TL, ['MODE'] * 2), 132: cell(160, 30, NV, ['VALUE 1']), 133: cell(160, 30, NV, ['VALUE 2']),
          134: ring(40, 40, Y), 145: cell(100, 20, D, ['EMPTY']),
          157: cell(40, 54, B, (), W, 0, W), 158: cell(135, 135, NV, ['RESUME', 'RULES', 'RETRY', '-', 'TITLE'], W, 1),
          177: cell(220, 84, BR), 179: cell(32, 32, P, (), W, 0, DP), 180: Img(480, 320, DP),
          188: cell(60, 29, NV, ['RND', 'PTS']), 249: cell(200, 30, P, ['SETTINGS']),
          251: cell(60, 25, D, ['ON']), 252: cell(80, 38, O, ['ON'], K), 253: cell(60, 25, D, ['OFF']),
          254: cell(80, 38, O, ['OFF'], K), 264: cell(240, 40, R, ['REVEAL']), 277: cell(96, 96, B, ['VS'] * 2, W, 1),
          278: cell(240, 40, O, ['BANNER'], K), 306: cell(72, 40, R, ['FOUL']), 319: ring(74, 94, Y),
          320: ring(74, 94, R, 'PICKED'), 405: cell(100, 40, D, ['BTN-R']), 406: cell(402, 279, NV, (), W, 0, W),
          407: Img(480, 320, DT), 408: cell(120, 36, D, ['BACK']), 410: Img(480, 320, DB), 454: Img(480, 320)}
    im[34].text('TOTAL', 50, 20, W, 0, 0, 3)  # the number is drawn at the right, from x+239 leftwards
    im[177].text('CHOSEN', 110, 10, W, 0, 0, 2)  # the chosen list is drawn inside
    im[454].text('FREE PLAY', 240, 20, Y, 0, 0, 3)  # overlay on the table
    for k, c in zip((42, 35, 36, 41), (O, Y, O, Y)):
        im[k] = cell(60, 60, c, ['DEAL'], K)
    # main menu entries 0..4 (menuIcons / menuIconsSelected + 128): new story, free match, continue, options, info
    for n, s, word in zip((93, 92, 90, 77, 96), (87, 88, 89, 76, 95), ('NEW GAME', 'FREE MATCH', 'CONTINUE', 'OPTIONS', 'INFO')):
        im[n + 128], im[s + 128] = cell(150, 40, NV, [word]), cell(150, 40, O, [word], K)
    for k in range(8):
        im[256 + k] = cell(240, 40, P, ['HAND %d' % (k + 1)])  # hand-type captions
    for v in range(2, 9):
        im[365 + v] = cell(40, 40, CC[v - 1], [str(v)])  # result icons of characters 2..8
        im[409 + v] = cell(74, 94, CC[v - 1], ['CHAR %d' % v])  # pick thumbnails of characters 2..8
    return im


def sheet(pngs):
    """Sheet: int32 N=129, N int32 offsets (relative to 4+4N, entry k = [off[k], off[k+1]), off[128] = end), PNGs."""
    offs, data = [], b''
    for slot in range(129):
        offs.append(len(data))
        data += pngs.get(slot, b'')
    return struct.pack('<130i', 129, *offs) + data


def chr_file(v):
    """pak/<v>.chr: 10 unread bytes, u8 R, R x (i16 x, i16 y, u16 w, u16 h), u8 F, F x (u8 P, P x (u16 id, i16 dx,
    i16 dy)), u16 S, S bytes of PNG. Rect 0 is never drawn. Parts are placed from the anchor the caller passes."""
    c, m = CC[(v - 1) % 8], Img(148, 150)
    rects = [(0, 0, 0, 0), (0, 0, 40, 40), (40, 0, 60, 150), (100, 0, 48, 16), (100, 16, 12, 12)]
    for (x, y, w, h), word in zip(rects[1:], (str(v), str(v), 'NAME', '')):
        m.rect(x, y, w, h, W if word == 'NAME' else Y if not word else c)
        m.box(x, y, w, h, K)
        m.text(word, x + w / 2, y + min(h, 40) / 2, K if word == 'NAME' else W, w, min(h, 40))
    out = bytes(10) + bytes([len(rects)]) + b''.join(struct.pack('<hhHH', *r) for r in rects) + bytes([46])
    for f in range(46):
        # 0 marker; 15, 18, 20-22 full body standing on the anchor; 6, 41-45 name plate; others face (2 face, 3 bust)
        part = (4, 0, 0) if f == 0 else (2, -30, -150) if f in (15, 18, 20, 21, 22) else \
            (3, 0, 0) if f in (6, 41, 42, 43, 44, 45) else (1, 0, 0)
        out += bytes([1]) + struct.pack('<Hhh', *part)
    p = png(m)
    return out + struct.pack('<H', len(p)) + p


def act():
    """ACT.bin: i16 H, H x i16 actor offsets (relative to 2+2H); at each: 22 i16 action offsets (relative to the
    table) to scripts of commands {op, pad, operands}. Actors 11..25 are the seat characters 1..15 (value + 10):
    action 1 (title) shows sprite v full body, every other action its face. Actors 0..10 show the marker frame."""
    def script(s, f):  # 0B sprite s | 04 frame f | 06 offset 0,0 | 05 wait 10 | 7F end of step | 77 restart
        return bytes([0x0b, 0, s, 0, 0, 4, 0, f, 6, 0, 0, 0, 0, 0, 5, 0, 10, 0x7f, 0, 0x77, 0])
    tables, body = [], b''
    for a in range(26):
        v = a - 10 if a > 10 else 1
        face, full = script(v, 2 if a > 10 else 0), script(v, 15)
        tables.append(len(body))
        body += struct.pack('<22h', *[44 + len(face) * (a > 10 and s == 1) for s in range(22)]) + face + full
    return struct.pack('<h26h', 26, *tables) + body


def misc():
    """misc.dat: i16 offsets at 0,2,4,6,8,10 to: header (skip 2, 4 x i16), map sizes (skip 2, 12 x i16), byte table
    (skip 2, 14 bytes), unused, points (skip 2, u8 count, {i16 tag 20, 3 x i16}), items (skip 2, u8 count,
    {i16 tag 70, 5 x i16}). Header: bonus-deal chance %, minimum free row slots; 3 hands a bonus deal; label set
    (id - 2) % 4; AI alternative-mode chance 30 %; two story levels: opponents 2, 3, 4, then 5, 6, 7, each
    1000 points, 10 a point."""
    parts = [bytes(2) + struct.pack('<4h', 10, 1, 0, 0), bytes(2) + struct.pack('<12h', *[3] * 12),
             bytes(2) + bytes(k % 4 for k in range(14)), bytes(2),
             bytes([0, 0, 14]) + b''.join(struct.pack('<4h', 20, 0, 30, 0) for _ in range(14)),
             bytes([0, 0, 2]) + struct.pack('<12h', 70, 2, 3, 4, 1000, 10, 70, 5, 6, 7, 1000, 10)]
    offs, pos = [], 12
    for x in parts:
        offs.append(pos)
        pos += len(x)
    return struct.pack('<6h', *offs) + b''.join(parts)


def color():
    """color.dat: 20 x i16 row offsets; row: i16 first (32767 = none), i16 count, count x {i16 tag 10, rgb, rgb}."""
    return struct.pack('<20h', *[40] * 20) + struct.pack('<3h', 0, 1, 10) + bytes([255, 255, 255, 0, 0, 0])


def messages():
    """msg1.bin: i16 N, N x i16 offsets relative to 2+2N, UTF-8 texts; message n = [off[n], off[n+1])."""
    msgs = ['Message %d' % n for n in range(48)]
    msgs[1], msgs[2], msgs[5], msgs[6] = 'Main message', 'Sub message', 'Menu item 1', 'Menu item 2'
    for k in range(4):  # 14 entries each, ended by %Q, lines split by %N
        msgs[9 + k] = ''.join('Card text %d-%d%%Nsecond line%%Q' % (k + 1, e + 1) for e in range(14))
    for n in range(13, 22):
        msgs[n] = 'Note %d line %d' % ((n - 13) // 3 + 1, (n - 13) % 3 + 1)
    for n in range(30, 48):
        msgs[n] = 'Date text %d' % (n - 28)
    data, offs = b'', []
    for t in msgs:
        offs.append(len(data))
        data += t.encode('utf-8')
    offs.append(len(data))
    return struct.pack('<h%dh' % len(offs), len(offs), *offs) + data


def wav(i):
    """res/raw/m<i>.wav: 0.2 s of 8-bit mono PCM at 8 kHz. Fillers and the looping tunes 9, 10 are silent."""
    f = 0 if i in (0, 1, 5, 8, 9, 10, 12) else 330 * 2 ** (i / 12)
    d = bytes(int(128 + 40 * math.sin(2 * math.pi * f * t / 8000)) for t in range(1600))
    return b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 36 + len(d), b'WAVE', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8,
                                 b'data', len(d)) + d


def main():
    im = {k: png(m) for k, m in images().items()}
    files = {'ACT.bin': act(), 'misc.dat': misc(), 'color.dat': color(), 'msg1.bin': messages()}
    for n, name in ((1, 'image1.bin'), (2, 'image2.bin'), (3, 'image3.bin'), (4, 'pak/img1.bin')):
        lo = (n - 1) * 128 if n < 4 else 384  # image1: ids 0-127, image2: 128-255, image3: 256-383, pak/img1: 384-511
        files[name] = sheet({k - lo: p for k, p in im.items() if lo <= k < lo + 128})
    for v in range(1, 16):
        files['pak/%d.chr' % v] = chr_file(v)
    for i in range(21):
        files['../res/raw/m%02d.wav' % i] = wav(i)
    for name, data in files.items():
        path = os.path.normpath(os.path.join(MAIN, 'assets', name))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as out:
            out.write(data)


if __name__ == '__main__':
    main()
