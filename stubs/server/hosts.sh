#!/usr/bin/env bash
# Points the item/payment server's host names at this machine, where they are missing, so that
# the app's calls reach the server stand-in that the tests start on 127.0.0.1.
for host in billing.example shop.publisher.example api.shop.example; do
  grep -qE "^127\.0\.0\.1[[:space:]].*[[:space:]]$host([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done
