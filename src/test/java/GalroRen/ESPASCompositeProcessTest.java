/*
 * Checks that each plasmagram and each derived composite-process enum constant is found again both
 * by its id and by its four boolean flags. Unknown ids and unmatched flag combinations give null,
 * and the id lookup gives -1 for them.
 */
package GalroRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ESPASCompositeProcessTest {

  @Test
  void plasmagramsFoundByIdAndByFlags() {
    for (ESPAS_CompositeProcess_Plasmagrams p : ESPAS_CompositeProcess_Plasmagrams.values()) {
      assertSame(p, ESPAS_CompositeProcess_Plasmagrams.get(p.getId()));
      assertSame(p, ESPAS_CompositeProcess_Plasmagrams.get(p.getLordelia(), p.getLordeliaBest(), p.getManual(), p.getWow()));
    }
    assertNull(ESPAS_CompositeProcess_Plasmagrams.get(9));
    // No plasmagram constant has only the second flag set, so the id lookup yields -1 and the
    // object lookup null for that pattern.
    assertEquals(-1, ESPAS_CompositeProcess_Plasmagrams.getIdByComputations(false, true, false, false));
    assertNull(ESPAS_CompositeProcess_Plasmagrams.get(false, true, false, false));
  }

  @Test
  void plasmagramDerivedFoundByIdAndByFlags() {
    ESPAS_CompositeProcess_PlasmagramDerived any = ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE;
    for (ESPAS_CompositeProcess_PlasmagramDerived d : ESPAS_CompositeProcess_PlasmagramDerived.values()) {
      // get is called on an instance here, so any constant serves as the receiver;
      // PLASMAGRAM_DERIVED_PROFILE is just one choice.
      assertSame(d, any.get(d.getId()));
      assertSame(d, any.get(d.getHuman(), d.getInsitu(), d.getTraces(), d.getProfile()));
    }
    assertNull(any.get(5));
    assertEquals(-1, any.getIdByComputations(false, false, false, false));
    assertNull(any.get(false, false, false, false));
    // The automatic derived kind is expected to share its URL with PLASMAGRAM_ACBM.
    assertEquals(ESPAS_CompositeProcess_Plasmagrams.PLASMAGRAM_ACBM.getUrl(),
        ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_AUTOMATIC.getUrl());
  }
}
