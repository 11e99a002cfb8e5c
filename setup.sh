#!/usr/bin/env bash
# Installs what the build needs from Debian (aapt2, the API 29 framework resources); does nothing when they are there.
set -euo pipefail
if command -v aapt2 >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update -qq
$SUDO apt-get install -y -qq aapt android-framework-res
