/*
 * Reuses the generated localized recitation entity unchanged, adding no fields or behavior.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.quran.entity.base.LocalizedRecitationEntity;

public class LocalizedRecitation extends LocalizedRecitationEntity {

}
