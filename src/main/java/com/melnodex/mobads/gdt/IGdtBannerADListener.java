package com.melnodex.mobads.gdt;

public interface IGdtBannerADListener {
}
