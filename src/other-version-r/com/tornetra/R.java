package com.tornetra;

public final class R {
}
