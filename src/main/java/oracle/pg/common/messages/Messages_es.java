/*
 * Supplies Spanish text for the same message keys as the base Messages bundle, as a
 * ListResourceBundle that ResourceBundle.getBundle picks for a Spanish locale through the _es
 * suffix on its class name. When a key is looked up, this table is searched first. A key that has
 * no row here is then looked up in the parent base bundle, so that key still resolves, in English.
 * Placeholders and quoting follow the same MessageFormat rules as the base table, so callers can
 * pass the same arguments whichever locale is chosen.
 */
package oracle.pg.common.messages;

import java.util.ListResourceBundle;

/**
 *
 * Messages to be utilized by exception mechanisms
 *
 **/

public class Messages_es  extends ListResourceBundle
{

    /**
     * Called by ListResourceBundle to build its lookup map for this locale; every row must be a
     * {String key, message} pair using exactly the key spelled in the base bundle, since a key
     * spelled differently here is never matched and the lookup returns the base text instead.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array directly, so every instance of this Spanish bundle reads
        // the same rows.
        return contents;
    }
  
    static final Object[][] contents = {
        // Generic State-Related Messages
        {   "ERR_ID_CANNOT_BE_NULL",
            "ID no puede ser nulo"},
        {   "ERR_IDX_KEY_CANNOT_BE_NULL",
            "Clave indexado no puede ser nula"},
        {   "ERR_INVALID_VAL",
            "valor \'\'{0}\'\' inv\u00e1lido proporcionado"},
          
        {   "ERR_NO_ELEM_TO_BE_CONSUMED",
            " no hay m\u00e1s elementos que consumir en este iterador "},
        {   "ERR_TIMEOUT_TAB_CREATION",
            "se acab\u00f3 el tiempo de espera para la creaci\u00f3n de las " +
            "tablas, el tiempo de espera asignado es \'\'{0}\'\' "},
        {   "ERR_ARG_CANNOT_BE_NULL",
            " el argumento no puede ser NULO "},
        {   "ERR_UNSUPPORTED_VAL_TYP",
            " el tipo de dato no est\u00e1 soportado \'\'{0}\'\' "},
        {   "ERR_TYPE_ID_NOT_RECO",
            " el ID \'\'{0}\'\' para tipos de datos no es reconocido "},
        {   "ERR_CODE_NOT_IN_LIST",
            " el c\u00f3digo no se encuentra dentro de la lista predefinida " +
            "\'\'{0}\'\' "},
        {   "ERR_SIZE_MUST_BE_POS",
            " el valor no puede ser cero o un n\u00famero negativo "},
 
        // Vertices and Edges Data Sources Related Messages
        { "ERR_IN_DS_VERT_CANTBE_NULL",
          " la fuente de datos de v\u00e9rtices no puede ser nula "},
        { "ERR_IN_DS_EDGE_CANTBE_NULL",
          " la fuente de datos de aristas no puede ser nula "},
        { "ERR_IN_V_FLAT_DOESNT_EXIST",
          " el archivo de entrada (flat file) para v\u00e9rtices no existe "},
        { "ERR_IN_E_FLAT_DOESNT_EXIST",
          " el archivo de entrada (flat file) para aristas no existe "},
        { "ERR_V_DS_MUSTBE_FILE_OR_IS",
          "input data source of vertices must be a file name or an instance " +
          "of an InputStream "},
        { "ERR_E_DS_MUSTBE_FILE_OR_IS",
          "input data source of edges must be a file name or an instance " +
          "of an InputStream "},
        { "ERR_GRAPH_NAME_CANT_BENULL",
          " el nombre del grafo no puede ser NULO "},
        { "ERR_OFFSET_V_MUST_BE_POS",
          "offset of vertex input data source must be non-negative; the " +
          "default value 0 was used instead "},
        { "ERR_OFFSET_E_MUST_BE_POS",
          "offset of edge input data source must be non-negative; the default " +
          "value 0 was used instead "},
        { "ERR_V_MAX_LINE_CONSTRAINT",
          " el m\u00e1ximo n\u00famero de l\u00edneas a leer para la fuente de datos de " +
          "v\u00e9rtices debe ser -1, 0, o un n\u00famero entero positivo; el valor por " +
          "defecto -1 (que implica sin l\u00edmite) fue usado en su lugar "},
        { "ERR_E_MAX_LINE_CONSTRAINT",
          " el m\u00e1ximo n\u00famero de l\u00edneas a leer para la fuente de datos de " +
          "aristas debe ser -1, 0, o un n\u00famero entero positivo; el valor por " +
          "defecto -1 (que implica sin l\u00edmite) fue usado en su lugar "},
        { "ERR_DOP_CONSTRAINT",
          " el grado de paralelismo (DOP) debe ser un n\u00famero positivo; el " +
          "valor por defecto 4 fue usado en su lugar "},
        { "ERR_NUM_PART_CONSTRAINT",
          " el n\u00famero de particiones debe ser un n\u00famero entero positivo; el " +
          "valor por defecto 1 fue usado en su lugar "},
        { "ERR_OFFSET_CONSTRAINT",
          " el offset of partitions must be non-negative and less than the " +
          "number of partitions; the default value 0 was used instead "},
 
        // Loader exception
        {   "ERR_HIT_IO",
            "durante \'\'{0}\'\', se encontr\u00f3 una excepci\u00f3n de tipo " +
            "IOException "},
        {   "ERR_HIT_EXCEPTION",
            "durante \'\'{0}\'\', se encontr\u00f3 una excepci\u00f3n "},
        {   "ERR_HIT_INTERRUPT",
            "durante \'\'{0}\'\', se encontr\u00f3 una excepci\u00f3n de tipo " +
            "InterruptedException "},
        {   "ERR_HIT_OPGE",
            "durante \'\'{0}\'\',  se encontr\u00f3 una excepci\u00f3n de tipo " +
            "OraclePropertyGraphException"},
        {   "ERR_HIT_PARSEE",
            "durante \'\'{0}\'\', se encontr\u00f3 una excepci\u00f3n de tipo " +
            "ParseException "},
        {   "ERR_INVALID_NUMBER",
            "durante \'\'{0}\'\', se encontr\u00f3 un n\u00famero inv\u00e1lido " +
            "\'\'{1}\'\' "},
        {   "ERR_INVALID_NUM_NOARG",
            "durante \'\'{0}\'\', se encontr\u00f3 un n\u00famero inv\u00e1lido"},
        {   "ERR_NOT_ORACLE_V_E",
            "durante \'\'{0}\'\', se encontr\u00f3 un elemento que no es " +
            "OracleVertex o OracleEdge "},
        {   "INFO_EMP_K_NO_P_VAL",
            "durante \'\'{0}\'\', se encontr\u00f3 una llave vac\u00eda, no es " +
            "necesaria alguna operaci\u00f3n "},
        {   "INFO_NUL_K_NO_P_VAL",
            "durante \'\'{0}\'\', se encontr\u00f3 una llave NULA, no es " +
            "necesaria alguna operaci\u00f3n "},
        { "ERR_INVALID_NUM_FIELDS",
          " durante \'\'{0}\'\', se encontr\u00f3 un elemento con un n\u00famero " +
          "incorrecto de campos "},
        { "ERR_NO_OP_SUPPORTED",
          " la operaci\u00f3n \'\'{0}\'\' no est\u00e1 soportada "},
        { "ERR_USER_REQ_OP_CANCEL",
          " el usuario solicit\u00f3 la cancelaci\u00f3n de la operaci\u00f3n "},
        { "ERR_EDGE_DIR_NOT_BOTH",
          " la direcci\u00f3n de la arista no puede ser AMBOS "},
        {   "ERR_KEY_NOT_SET_TO",
            "la llave no puede ser asignada a \'\'{0}\'\' "},
        { "ERR_KEY_CANNOT_BE_NULL",
          " la llave no puede ser NULO "},
        {   "ERR_KEY_CANNOT_BE_ID",
            " la llave no puede ser ID "},
        {   "ERR_VALUE_CANNOT_BE_NULL",
            " el valor no puede ser NULO "},
        {   "ERR_NOT_IMPLEMENTED_YET",
            " no est\u00e1 implementado todav\u00eda "},
        {   "ERR_PG_ALREADY_EXISTS",
            " el grafo con nombre \'\'{0}\'\' ya existe "},
        {   "ERR_PG_NOT_EMPTY",
            " el grafo \'\'{0}\'\' no est\u00e1 vac\u00edo "},
        {   "ERR_OUTPUT_LIST_NOT_NULL",
            " la lista de salida \'\'{0}\'\' no puede ser NULO "},
        {   "ERR_INPUT_LIST_NOT_NULL",
            " la lista de entrada \'\'{0}\'\' no puede ser NULO "},
        {   "ERR_TXT_IDX_NOT_FOUND",
            " el \u00edndice de texto no fue encontrado "},
        {   "ERR_IDX_KEY_NOT_NULL",
            " la llave usada para indexar no puede ser NULO "},
        {   "ERR_IDX_KEYS_NOT_NULL",
            " las llaves usadas para indexar no pueden ser NULO "},
        {   "ERR_OPT_FLAG_VERT_INVALID",
            " la bandera de optimizaci\u00f3n \'\'{0}\'\' usada en los v\u00e9rtices " +
            "es inv\u00e1lida ",},
        {   "ERR_OPT_FLAG_EDGE_INVALID",
            " la bandera de optimizaci\u00f3n \'\'{0}\'\' usada en las aristas " +
            "es inv\u00e1lida ",},
        { "ERR_V_AUTO_IDX_NOT_EXIST",
          " el \u00edndice de texto autom\u00e1tico para v\u00e9rtices no existe"},
        { "ERR_E_AUTO_IDX_NOT_EXIST",
          " el \u00edndice de texto autom\u00e1tico para aristas no existe  "},
        { "ERR_V_AUTO_IDX_MUST_SOLR_OR_LUCENE",
          " el \u00edndice de texto autom\u00e1tico para v\u00e9rtices debe ser un "+
          "\u00edndice creado con SolrCloud o Apache Lucene "},
        { "ERR_E_AUTO_IDX_MUST_SOLR_OR_LUCENE",
          " el \u00edndice de texto autom\u00e1tico para edges debe ser un "+
          "\u00edndice creado con SolrCloud o Apache Lucene  "},
 
        { "ERR_PG_NOT_NULL",
          " el grafo no puede ser NULO "},
        { "ERR_INVALID_CHANGE_ACTION",
          " la acci\u00f3n de cambio \'\'{0}\'\' es inv\u00e1lida. La entrada debe " +
          "ser \'I\', \'D\', o \'U\' "},
        { "ERR_ORA_TEXT_ONLY_AUTO",
          " Oracle Text es soportado solamente en \u00edndices de texto autom\u00e1ticos  "},
        { "ERR_ORA_TEXT_INVALID_KEY",
          " Oracle Text solo puede usarse para indexar todas las llaves, a trav\u00e9s del " +
          "par\u00e1metro '*' "}    
    };

}
