package com.im.stealthtalk.ui.activities
