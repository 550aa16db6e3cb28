/*
 * Holds two fixed tables of C library function names: a catalogue of selectable names and a
 * smaller default set marked as forbidden. ConfigGUI fills its "known" list from the catalogue and
 * restores the forbidden list from the second table when the user resets the configuration.
 */
package cyteVo.wizards.C;

/**
 * This interface specifies the known C-functions, 
 * as well as the forbidden standard functions.
 */
public interface CFunctionList {
    
    /**
     * Catalogue of names offered for forbidding, listed in no particular order; ConfigGUI sorts
     * them case-insensitively as it inserts them. Only names found here by exact, case-sensitive
     * match go back to the known list after being removed from the forbidden list, so a custom
     * name that is not here is dropped when un-forbidden.
     */
    public final static String[] CFunctions = new String[]{
        "getc", "getchar", "getwchar",
        "fgetwc", "fgetws",
        "fgets", "gets", "getline", "getdelim",
        "putc", "puts", "putchar",
        "fputc", "fputs",
        "printf", "vprintf", "sprintf", "vsprintf", "snprintf", "vsnprintf",
        "fprintf", "vfprintf", "dprintf", "vdprintf",
        "wprintf", "fwprintf", "swprintf", "vwprintf", "vfwprintf", "vswprintf",
        "scanf", "vscanf", "sscanf", "vsscanf", "fscanf", "fvscanf", 
        "fopen", "fdopen", "freopen",
        "fclose", "fcloseall", "fflush",
        "setbuf", "setbuffer", "setlinebuf", "setvbuf",
        "fileno",
        "ferror", "clearerr", "feof",
        "fseek","fseeko", "ftell", "ftello", "rewind", "fgetpos", "fsetpos",
        "perror", "strerror",
        "strcat", "strncat", "strcmp", "strcasecmp",
        "strncmp", "strncasecmp", "strcpy", "strncpy", "strlen",
        "strchr", "strrchr", "strsep",
        "strtok", "strxfrm", "index", "rindex", "stpcpy", "strcoll", "strcspn",
        "strdup", "strpbrk",
        "wcspbrk", "wcschr", "wcsstr", "wcscspn", "wcscpy", "wmemchr",
        "bcopy", "bzero", "bcmp", "swab",
        "memset", "wmemset", "memcpy", "wmemcpy", "memccpy",
        "memcmp", "memmove", "wmemmove", "memmem",
        "isalpha", "isupper", "islower", "isdigit", "isalnum", "isspace",
        "toupper", "tolower", "ungetc", "ungetwc", "system",
        "malloc","calloc","free","realloc","alloca",
        "sin", "cos", "atan2", "exp", "log", "log10", "pow", "sqrt",
        "gamma", "gammaf", "gammad", "tgamma", "tgammaf", "tgammad",
        "lgamma", "lgammaf", "lgammal", "lgamma_r", "lgammaf_r", "lgammal_r",
        "isnan", "isnanf", "isnanl", 
        "isinf", "isinff", "isinfl", 
        "isnormal", "isfinite", "finite", "finitef", "finitel", "fpclassify",
        "atoi", "atol", "atoll", "atoq", "atof",
        "strtol", "strtoul", "strtof", "strtod", "strtold",
        "fabs", "rand", "rand_r", "srand",
        "read", "write", "open", "creat", "close", "lseek", "lseek64","dup",
        "fork", "opendir", "closedir", "readdir", "rename",
        "stat", "lstat", "fstat",
        "access","chmod","chown","lchown",
        "fstatat",
        "link","readlink","symlink","readlinkat",
        "utime","utimes",
        "futimesat","utimensat","futimes","futimens",       
        "execl", "execlp", "execle", "execv", "execvp", "execve", "fexecve"
        ,"unlink"
        };

    
    
    /**
     * Default forbidden set, applied by the reset button. Each entry also appears in CFunctions,
     * so after a reset the known list holds exactly the remaining catalogue names.
     */
    public final static String[] forbiddenFunctions = new String[]{"gets",
        "bcopy", "bzero", "bcmp",
        "system",
        "atoi", "atol", "atoll", "atoq", "atof",
        "dup",
        "fork",
        "chmod","chown","lchown", 
        "execl", "execlp", "execle", "execv", "execvp", "execve", "fexecve",
        "unlink"
        };
    

}
