package com.im.stealthtalk.api.connectivity_manager
