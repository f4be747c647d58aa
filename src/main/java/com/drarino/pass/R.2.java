package com.drarino.pass;

public final class R {
}
