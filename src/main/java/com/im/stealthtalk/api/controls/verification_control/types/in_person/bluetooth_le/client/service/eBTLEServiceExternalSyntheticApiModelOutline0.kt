package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service
