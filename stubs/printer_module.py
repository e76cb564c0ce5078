#!/usr/bin/env python3
"""Stand-in for the printer module's bootloader; the device itself is not rebuilt.

Usage: python3 stubs/printer_module.py LINK FLASH_FILE

Makes a pseudo-terminal, links its device at LINK and prints the device path once ready. It reads
the frames the program writes (start byte 0x12, size MSB, size LSB, frame id, command id, device
id, payload, XOR check byte; ESC 0x7d before every 0x12 or 0x7d inside a frame), skips frames
whose check byte is wrong, and answers each good frame with size, the same frame id, message type
1, device id 1, status 0, payload and check byte, escaped the same way. PROG_FLASH_MEMORY payloads
are appended to FLASH_FILE, which is emptied at start. Runs until it is ended.
"""
import os
import pty
import sys
import time
import tty

START = 0x12
ESC = 0x7D
GET_SYSTEM_EPOC_TIME = 2
PROG_FLASH_MEMORY = 24
ENTER_BOOTLOADER = 26
LEAVE_BOOTLOADER = 27


def xor(data):
    check = 0
    for b in data:
        check ^= b
    return check


def escaped(packet):
    out = bytearray([START])
    for b in packet:
        if b in (START, ESC):
            out.append(ESC)
        out.append(b)
    return bytes(out)


def answer(frame, flash_file):
    """Returns the answer to one good frame (size through payload, no check byte), or None."""
    frame_id, command, payload = frame[2], frame[3], frame[5:]
    if command == GET_SYSTEM_EPOC_TIME:
        reply = int(time.time()).to_bytes(4, "big")
    elif command == PROG_FLASH_MEMORY:
        with open(flash_file, "ab") as f:
            f.write(payload)
        reply = b""
    elif command in (ENTER_BOOTLOADER, LEAVE_BOOTLOADER):
        reply = b""
    else:
        return None
    size = 4 + len(reply)
    packet = bytes([size >> 8, size & 0xFF, frame_id, 1, 1, 0]) + reply
    return escaped(packet + bytes([xor(packet)]))


def main(link, flash_file):
    master, slave = pty.openpty()
    tty.setraw(slave)
    device = os.ttyname(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(device, link)
    open(flash_file, "wb").close()
    print(device, flush=True)

    frame, in_frame, do_escape = bytearray(), False, False
    while True:
        for b in os.read(master, 4096):
            if not do_escape and b == ESC:
                do_escape = True
                continue
            if not do_escape and b == START:
                frame, in_frame = bytearray(), True
                continue
            do_escape = False
            if not in_frame:
                continue
            frame.append(b)
            # size bytes, then size bytes of frame id, command id, device id and payload, then check
            if len(frame) >= 2 and len(frame) == ((frame[0] << 8) | frame[1]) + 3:
                in_frame = False
                if xor(frame) == 0 and len(frame) >= 6:
                    reply = answer(frame[:-1], flash_file)
                    if reply is not None:
                        os.write(master, reply)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
