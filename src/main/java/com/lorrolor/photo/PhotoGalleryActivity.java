package com.lorrolor.photo;

import com.lorrolor.TitledActivity;

// Opened from the More tab; shows its title
public class PhotoGalleryActivity extends TitledActivity {
}
