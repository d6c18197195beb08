package org.zalnovio.mubarometer;
