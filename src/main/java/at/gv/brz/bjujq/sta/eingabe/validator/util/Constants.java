package at.gv.brz.bjujq.sta.eingabe.validator.util;

/**
 * Classpath resources of the schemas.
 */
public final class Constants
{
  private Constants() { }

  public static final String[] SCHEMA_RESOURCE_STAEINGABE_FILENAMES = {"xsd/StaEingabe.xsd"};

  /** Main schema first, then the types schema. */
  public static final String[] SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES = {"xsd/DokumentMetadaten.xsd", "xsd/DokumentMetadatenTypes.xsd"};
}
