#!/usr/bin/env bash
# The test KDC for the Kerberos login (AuthScheme=Kerberos): Debian's MIT krb5 KDC with realm
# STANDIN.TEST on 127.0.0.1:11088 (UDP and TCP), its files in /var/tmp/standin-kdc:
#   krb5.conf                       client configuration of the realm (KRB5_CONFIG for kinit/klist)
#   sa.keytab, sa.ccache            the stand-in's user sa@STANDIN.TEST: keytab and a ticket cache
#   guest.keytab                    guest@STANDIN.TEST, a principal the stand-in does not accept
#   sybase.keytab                   the stand-in's service principal sybase/localhost@STANDIN.TEST
# Run as root; it installs the packages when they are missing, and is safe to run again (it keeps
# the database and the keys, writes the ticket cache anew and starts the KDC if it is not running).
set -euo pipefail

DIR=/var/tmp/standin-kdc
REALM=STANDIN.TEST
PORT=11088

if ! command -v krb5kdc >/dev/null || ! command -v kadmin.local >/dev/null || ! command -v kinit >/dev/null; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends krb5-kdc krb5-admin-server krb5-user >/dev/null
fi

mkdir -p "$DIR"
cat > "$DIR/krb5.conf" <<EOF
[libdefaults]
  default_realm = $REALM
  dns_lookup_kdc = false
  dns_lookup_realm = false
  rdns = false
[realms]
  $REALM = {
    kdc = 127.0.0.1:$PORT
  }
EOF
cat > "$DIR/kdc.conf" <<EOF
[kdcdefaults]
  kdc_listen = 127.0.0.1:$PORT
  kdc_tcp_listen = 127.0.0.1:$PORT
[realms]
  $REALM = {
    database_name = $DIR/principal
    key_stash_file = $DIR/stash
    max_life = 30d
    supported_enctypes = aes256-cts-hmac-sha1-96:normal aes128-cts-hmac-sha1-96:normal
  }
[logging]
  kdc = FILE:$DIR/kdc.log
EOF
export KRB5_CONFIG="$DIR/krb5.conf" KRB5_KDC_PROFILE="$DIR/kdc.conf"

if [ ! -f "$DIR/principal" ]; then
  kdb5_util create -s -r "$REALM" -P "$(head -c 24 /dev/urandom | base64)" >/dev/null
fi
for p in sa guest sybase/localhost; do
  if ! kadmin.local -r "$REALM" -q "getprinc $p" 2>/dev/null | grep -q '^Principal:'; then
    kadmin.local -r "$REALM" -q "addprinc -randkey -clearpolicy $p" >/dev/null
  fi
done
for k in sa:sa guest:guest sybase:sybase/localhost; do
  rm -f "$DIR/${k%%:*}.keytab"
  kadmin.local -r "$REALM" -q "ktadd -norandkey -k $DIR/${k%%:*}.keytab ${k#*:}" >/dev/null
done

if ! { [ -f "$DIR/kdc.pid" ] && kill -0 "$(cat "$DIR/kdc.pid")" 2>/dev/null; }; then
  krb5kdc -P "$DIR/kdc.pid"
fi
# The KDC answers once kinit gets a ticket; that ticket is the user's ticket cache.
for i in $(seq 1 50); do
  if kinit -l 30d -k -t "$DIR/sa.keytab" -c "$DIR/sa.ccache" "sa@$REALM" 2>/dev/null; then
    echo "KDC for $REALM on 127.0.0.1:$PORT, files in $DIR"
    exit 0
  fi
  sleep 0.2
done
echo "the KDC for $REALM did not answer on 127.0.0.1:$PORT (see $DIR/kdc.log)" >&2
exit 1
