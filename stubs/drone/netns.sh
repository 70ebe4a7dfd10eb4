#!/usr/bin/env bash
# Makes the drone stand-in's test host: network namespace "rxdrone" joined to this machine by a
# veth pair, this machine 10.211.0.1, the stand-in 10.211.0.2. The app binds its own UDP port
# 2228 on every address, so the stand-in needs a host of its own. Idempotent; needs root and iproute2.
set -eu
ns=rxdrone
if ip netns exec "$ns" ip addr show dev rxd1 2>/dev/null | grep -q 10.211.0.2; then exit 0; fi
ip netns del "$ns" 2>/dev/null || true
ip link del rxd0 2>/dev/null || true
ip netns add "$ns"
ip link add rxd0 type veth peer name rxd1
ip link set rxd1 netns "$ns"
ip addr add 10.211.0.1/24 dev rxd0
ip link set rxd0 up
ip netns exec "$ns" ip addr add 10.211.0.2/24 dev rxd1
ip netns exec "$ns" ip link set rxd1 up
ip netns exec "$ns" ip link set lo up
