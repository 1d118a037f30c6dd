package com.lorrolor.music;

import com.lorrolor.TitledActivity;

// Opened from the More tab (second music tab); shows its title
public class MusicListingActivity extends TitledActivity {
}
